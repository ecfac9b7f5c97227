package cn.zenvavan.service.printer;

import cn.zenvavan.service.printer.IPrintEventCallback;

interface ILatticePrinterService {
    void printText(String text, int fontSize, int align);
    void feed(int lines);
    void submitPrint();
    void setEventCallback(IPrintEventCallback callback);
}
