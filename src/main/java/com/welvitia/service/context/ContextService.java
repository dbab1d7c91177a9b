/*
 * Gives callers the Android Context held by the service layer.
 */
package com.welvitia.service.context;

import android.content.Context;

import com.welvitia.service.Service;

public interface ContextService extends Service {
	Context getContext();
}
