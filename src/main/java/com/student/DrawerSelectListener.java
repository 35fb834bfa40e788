/*
 * Callback through which DrawerAdapter reports the position of a clicked row.
 */
package com.student;

public interface DrawerSelectListener {
    public void onItemSelected(int position);

}
