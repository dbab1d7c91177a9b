/*
 * Shows a popup slider that sets the reader window's own brightness. The slider is seeded from the
 * system brightness setting, and every progress change, programmatic ones included, writes the
 * window attributes. show anchors the popup under the toggle button, and toggle switches between
 * show and hide based on whether the popup is showing.
 */
package com.welvitia.reader;

import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.welvitia.hereaderepubv2.R;

public class BrightnessController extends PopupController implements SeekBar.OnSeekBarChangeListener {
    private View toggleButton;
    private Popup popup;
    private SeekBar seekbar;

    public BrightnessController(EPUBReaderActivity readerActivity, View toggleButton) {
        super(readerActivity);
        this.toggleButton = toggleButton;

        View layout = activity.getLayoutInflater().inflate(R.layout.popup_brightness, null);

        seekbar = ((SeekBar) layout.findViewById(R.id.popup_brightness_seek));
        seekbar.setOnSeekBarChangeListener(this);

        popup = new Popup(activity);
        popup.setContent(layout);
        int width = activity.getResources().getDimensionPixelSize(R.dimen.popup_brightness_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.popup_brightness_height);
        popup.setWidth(width);
        popup.setHeight(height);

        seekbar.setMax(100);
        getCurrentBrightness();
    }

    /**
     * The system setting runs from 0 to 255 and is divided by 2.55 to give a percent: 128 gives
     * about 50.2, so the progress is 50.
     */
    private void getCurrentBrightness() {
        float defValue;
        try {
            defValue = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / (255f / 100f);
        } catch (Settings.SettingNotFoundException e) {
            // Get brightness from activity instead
            defValue = activity.getWindow().getAttributes().screenBrightness * 100f;
        }

        // In the fallback the value is the window's 0–1 fraction scaled to percent, or negative
        // when unset. A changed progress also fires onProgressChanged, which reapplies
        // it to the window.
        seekbar.setProgress((int) defValue);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Progress maps to a 0 to 1 window value with a floor of 0.05: progress 2 gives 0.05, and
        // progress 60 gives 0.6.
        float screenBrightnessValue = Math.max(0.05f, progress / 100.0f);

        layoutParams.screenBrightness = screenBrightnessValue;
        activity.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void show() {
        // Re-read on show while the window has no brightness of its own, so the slider reflects
        // changes made elsewhere.
        if (activity.getWindow().getAttributes().screenBrightness < 0)
            getCurrentBrightness();
        int xOffset = activity.getResources().getDimensionPixelSize(R.dimen.popup_brightness_position_x);
        int yOffset = activity.getResources().getDimensionPixelSize(R.dimen.popup_brightness_position_y);

        // The horizontal offset is negated, so the popup sits that many pixels left of the
        // anchor's edge.
        popup.showAsDropDown(toggleButton, -xOffset, yOffset);
    }

    @Override
    public void hide() {
        popup.dismiss();
    }

    @Override
    public void toggle() {
        if (popup.isShowing())
            hide();
        else
            show();
    }

    @Override
    public boolean isVisible() {
        return popup.isShowing();
    }


}
