/*
 * Button contract: each button is tied to one menu through getMenu and setMenu.
 */
package com.zendetro.framework.core.security.model;

/**
 * 按钮接口，需要与权限资源关联，按钮作为一种特殊的菜单，挂在具体的菜单下。
 *
 */
public interface IButton {
    // 按钮对应的菜单
    IMenu getMenu();
    void setMenu(IMenu menu);
}
