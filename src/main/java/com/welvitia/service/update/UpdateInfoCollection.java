/*
 * A named list type for the UpdateInfo results returned by the platform update fetch.
 */
package com.welvitia.service.update;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class UpdateInfoCollection extends ArrayList<UpdateInfo> {

}
