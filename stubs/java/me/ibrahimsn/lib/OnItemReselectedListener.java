// Stand-in for ibrahimsn98's SmoothBottomBar (not served); see SmoothBottomBar.
package me.ibrahimsn.lib;

public interface OnItemReselectedListener {

    void onItemReselect(int pos);
}
