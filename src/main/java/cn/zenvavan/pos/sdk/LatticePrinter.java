package cn.zenvavan.pos.sdk;

/**
 * 点阵打印机：printText/feed 组成一张打印单，submitPrint 提交打印，结果通过 OnEventListener 返回
 */
public interface LatticePrinter extends IPrint {

	/** 字号（点阵高度） */
	int FONT_MEDIUM = 24;
	int FONT_LARGE = 32;

	int ALIGN_LEFT = 0;
	int ALIGN_CENTER = 1;

	void printText(String text, int fontSize, int align);

	/** 走纸 lines 行 */
	void feed(int lines);

	void submitPrint();
}
