/*
 * Deprecated, empty class with no fields, constructors or methods.
 */
package com.cyvonia.kzwlg.driverclient.more;

@Deprecated
public class DistrictListAdapter {

}
