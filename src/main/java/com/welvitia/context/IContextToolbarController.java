/*
 * Contract letting a controller configure a toolbar view and then update.
 */
package com.welvitia.context;

import android.view.View;

public interface IContextToolbarController {

    void configToolbar(View toolbar);

    void update();

}
