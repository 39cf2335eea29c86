// Stand-in for ibrahimsn98's SmoothBottomBar (not served); see SmoothBottomBar.
package me.ibrahimsn.lib;

public interface OnItemSelectedListener {

    void onItemSelect(int pos);
}
