package com.ixberen.sunmipos.printer;

// 机器内置打印机服务
interface IPrinterService {
    const int ALIGN_LEFT = 0;
    const int ALIGN_CENTER = 1;

    void printerInit();
    void setAlignment(int alignment);
    void printText(String text);
    void lineWrap(int lines);
    void cutPaper();
}
