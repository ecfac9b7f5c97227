package cn.zenvavan.service.tabui;

interface ITabUIService {
    List<String> getAppCustomSet();
    boolean setAppCustomSet(String app);
    boolean removeAppCustomSet(String app);
}
