/*
 * Interface to list, add and remove app entries; add and remove report success as a boolean.
 */
package cn.zenvavan.pos.sdk;

import java.util.List;

/**
 * 桌面自定义应用设置
 */
public interface TabUIManager {

	void destory();

	List<String> getAppCustomSet();

	boolean setAppCustomSet(String app);

	boolean removeAppCustomSet(String app);
}
