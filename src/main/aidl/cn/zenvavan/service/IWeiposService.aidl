package cn.zenvavan.service;

interface IWeiposService {
    IBinder getService(String name);
}
