/*
 * Base activity that fixes the text scale and offers a toast and a single shared progress dialog
 * that any thread may drive. Each public helper checks whether it runs on the main looper and, if
 * not, reposts itself through runOnUiThread, so widgets are touched only on the UI thread. The
 * progress dialog lives in one field: show and set create it only when it is absent, hide
 * dismisses it and clears the field, and onPause calls hide.
 */
package com.welvitia.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public abstract class ActivityBase extends AppCompatActivity {

    /**
     * Null whenever no dialog is shown, and that null is what lets the next show or set call build
     * a fresh one.
     */
    private ProgressDialog progressDialog;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Copies the incoming configuration so newBase's own object stays untouched, forces
		// fontScale to 1 so the system font size setting does not enlarge text, and applies it as
		// an override before the base context is attached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
			configuration.fontScale = 1;

			this.applyOverrideConfiguration(configuration);
		}

		super.attachBaseContext(newBase);
	}

    @Override
    protected void onPause() {
        // Dismissing here keeps a dialog window from staying attached while the activity is paused
        // or leaving.
        hideProgressDialog();

        super.onPause();
    }

    public void toast(final int resource_string_id) {

        // From a background thread the call is reposted as a Runnable that re-enters toast on the
        // UI thread, where the looper check then passes.
        if(Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(this, resource_string_id, Toast.LENGTH_SHORT).show();
        else runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(resource_string_id);
            }
        });
    }

    public void showProgressDialog() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // If a dialog already exists this call does nothing, so repeated shows reuse one
            // dialog instead of stacking windows.
            if(progressDialog==null){
                progressDialog = new ProgressDialog(this);
                progressDialog.show();


            }
        }

        else runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });



    }

    public void showProgressDialog(final String title) {

        if (Looper.myLooper() == Looper.getMainLooper()) {

            // The no-argument show runs first so progressDialog is non-null before the title and
            // message are set, and the same text fills both.
            showProgressDialog();
            progressDialog.setTitle(title);
            progressDialog.setMessage(title);

        }
        else runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(title);
            }
        });

    }

    public void showProgressDialog(final int resource_string_id) {

        if (Looper.myLooper() == Looper.getMainLooper()) {

            // setTitle takes the resource id directly, while setMessage needs the resolved string.
            showProgressDialog();
            progressDialog.setTitle(resource_string_id);
            progressDialog.setMessage(getString(resource_string_id));
        }

        else runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(resource_string_id);
            }
        });



    }

    public void setProgressDialog(final int progress) {



        if (Looper.myLooper() == Looper.getMainLooper()) {

            // With no dialog open, one is created in horizontal style; an existing dialog opened
            // by showProgressDialog is switched to determinate horizontal below. The scale is
            // fixed at 0 to 100, so progress 40 fills 40 of 100.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
            }
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(progress);

        }
        else runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressDialog(progress);
            }
        });

    }

    public void hideProgressDialog() {

        if (Looper.myLooper() == Looper.getMainLooper()) {

            // The null check makes extra hide calls harmless, and clearing the field lets a later
            // show create a new dialog.
            if(null!=progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        else runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });

    }
}
