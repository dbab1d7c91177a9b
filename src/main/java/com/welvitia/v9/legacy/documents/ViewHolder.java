/*
 * Groups the title, cover and selection views, with fields set directly within the package.
 */
package com.welvitia.v9.legacy.documents;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	TextView title;
	ImageView cover;
	ImageView select;

}
