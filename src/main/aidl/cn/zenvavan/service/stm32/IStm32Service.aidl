package cn.zenvavan.service.stm32;

import cn.zenvavan.service.stm32.IEventCallback;

interface IStm32Service {
    void clearAll();
    String getVersion();
    void setEventCallback(IEventCallback callback);
}
