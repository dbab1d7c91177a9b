/*
 * Named list type holding UpdateInfo records returned by an epub update fetch.
 */
package com.welvitia.v9.service.update;

import java.util.ArrayList;

public class UpdateInfoCollection extends ArrayList<UpdateInfo> {
}
