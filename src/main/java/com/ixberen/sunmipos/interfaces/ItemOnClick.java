/*
 * Click callback passing a group number, any object and a type code.
 */
package com.ixberen.sunmipos.interfaces;

public interface ItemOnClick {
    void onClick(int group, Object obj, int type);
}
