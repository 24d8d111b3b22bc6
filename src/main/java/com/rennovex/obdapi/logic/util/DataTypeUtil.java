/*
 * Static converters between loosely typed values and numbers, strings, dates and device byte
 * layouts. The value getters never throw for bad input; they fall back to 0, "", false, null or
 * the current time. The date-text getters fall back to the raw text. The shared SimpleDateFormat
 * fields hold the patterns that all the date methods parse and print with. The byte helpers
 * convert between ints and little-endian or big-endian arrays, and between decimal values and BCD
 * bytes used in device commands.
 */
package com.rennovex.obdapi.logic.util;

import android.annotation.SuppressLint;
import android.text.SpannableString;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提供类型转化
 */
@SuppressLint("SimpleDateFormat")
public class DataTypeUtil {

	/**
	 * Full date-time pattern shared by the date methods; parseDateText tries it first.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat shortDateFormat2 = new SimpleDateFormat("yyyy/MM/dd");

	public static Double getDouble(Object value) {
		Double result = (double) 0;

		if (null == value) {
			return result;
		}

		String str = value.toString();

		try {
			// Strips thousands separators, so "1,234.5" becomes 1234.5; text that still fails to
			// parse yields 0.0.
			if ((str.indexOf(",")) != -1) {
				str = str.replaceAll(",", "");
			}

			result = Double.valueOf(str);
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Description: 获取指定double Value的字符串，对于8.803822405E10之类的返回为完整的数字形式
	 */
	public static String getDoubleString(Object value) {
		String result = "";

		if (null == value) {
			return result;
		}

		String str = value.toString();

		try {
			// Only text in exponent form is rewritten: "8.803822405E10" becomes "88038224050", and
			// other text is returned as it is.
			if (str.indexOf("E") != -1) {
				str = new BigDecimal(str).stripTrailingZeros().toPlainString();
			}
			result = str;
		} catch (Exception ex) {
		}

		return result;
	}

	public static Float getFloat(Object value) {
		Float result = (float) 0.0;

		if (null == value) {
			return result;
		}

		String str = value.toString();
		// Empty text skips parsing and returns 0.0 without printing an exception.
		if (!"".equals(str)) {
			try {
				result = Float.parseFloat(str);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	public static Integer getInteger(Object value) {
		Integer result = 0;

		if (null != value) {
			try {
				// Parses the value's text, so "12.5" or "abc" both give 0.
				result = Integer.valueOf(value + "");
			} catch (Exception ex) {
			}
		}

		return result;
	}

	public static Long getLong(Object value) {
		Long result = (long) 0;
		if (null != value) {
			try {
				result = Long.valueOf(value + "");
			} catch (Exception ex) {

			}
		}
		return result;
	}

	public static String getString(Object value) {
		String result = "";

		if (null != value) {
			try {
				result = value + "";
			} catch (Exception ex) {
				// 错误处理
			}
		}
		return result;
	}

	public static SpannableString getSpannableString(Object obj) {
		if (obj != null) {
			try {
				// A value of any other type fails the cast and yields null.
				return (SpannableString) obj;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Non-Date values are read as yyyy-MM-dd HH:mm:ss or yyyy-MM-dd, else through Date.parse. If
	 * parsing throws, the raw string is returned unchanged, because result was already assigned.
	 */
	public static String getTimeString(Object value) {
		String result = "";
		try {
			result = getString(value);
			if (result == null || result.equals("")) {
				return result;
			}

			// Date values are formatted directly; any other value goes through its text.
			if (value instanceof Date) {
				result = timeFormat.format((Date) value);
			} else {
				Date tempDate = parseDateText(result);
				result = timeFormat.format(tempDate);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static String getShortDateString(Object value) {
		String result = "";
		try {
			result = getString(value);
			if (result == null || result.equals("")) {
				return result;
			}

			if (value instanceof Date) {
				result = shortDateFormat.format((Date) value);
			} else {
				// If parseDateText throws, result still holds the raw text, which is then returned
				// unchanged.
				Date tempDate = parseDateText(result);
				result = shortDateFormat.format(tempDate);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private static Date parseDateText(String text) {
		try {
			// The full pattern is tried first because the date-only pattern also accepts the
			// leading date of a full timestamp and would drop the time.
			return dateFormat.parse(text);
		} catch (ParseException ex) {
		}
		try {
			return shortDateFormat.parse(text);
		} catch (ParseException ex) {
		}
		// The last fallback, Date.parse, throws IllegalArgumentException for text it cannot read;
		// the callers catch this.
		return new Date(Date.parse(text));
	}

	public static String getShortDateString2(Object value) {
		String result = "";
		try {
			result = getString(value);
			if (result == null || result.equals("")) {
				return result;
			}

			if (value instanceof Date) {
				result = shortDateFormat2.format((Date) value);
			} else {
				// Unlike getShortDateString, this uses Date.parse alone; on failure the raw text
				// is returned.
				Date tempDate = new Date(Date.parse(result));
				result = shortDateFormat2.format(tempDate);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static String getDateString(Object value) {
		String result = "";
		try {
			result = getString(value);
			if (result == null || result.equals("")) {
				return result;
			}

			if (value instanceof Date) {
				result = dateFormat.format((Date) value);
			} else {
				// Replaces the 'T' separator with a space, so "2000-01-02T03:04:05" is parsed as
				// "2000-01-02 03:04:05".
				result = result.replace('T', ' ');
				Date tempDate = new Date(Date.parse(result));
				result = dateFormat.format(tempDate);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 毫秒时间转为 "yyyy-MM-dd HH:mm:ss"，null 返回 ""
	 */
	public static String getDateStringByTime(Long time) {
		return time == null ? "" : dateFormat.format(new Date(time));
	}

	public static Date getDate(Object value) {
		// Starts as the current time, so null input and failed parsing both return now.
		Date result = new Date();
		try {

			if (value != null) {
				if (value instanceof Date) {
					result = (Date) value;
				} else {
					String date = getString(value);
					date = date.replace('T', ' ');
					result = dateFormat.parse(date);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static Date getShortDate(Object value) {
		Date result = new Date();
		try {

			if (value != null) {
				if (value instanceof Date) {
					result = (Date) value;
				} else {
					String date = getString(value);
					date = date.replace('T', ' ');
					// Only the date part is read, because SimpleDateFormat parses a leading
					// prefix; any time after the date is ignored.
					result = shortDateFormat.parse(date);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static Boolean getBoolean(Object value) {
		Boolean result = false;
		if (value != null) {
			try {
				// Only "true", in any letter case, gives true; all other text gives false.
				result = Boolean.parseBoolean(value.toString());
			} catch (Exception ex) {
			}
		}
		return result;
	}

	public static Boolean IsEmpty(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Description: 格式化double数字
	 * 
	 * @param value
	 *            要格式化的double数字
	 * @param type
	 *            0取整,1取一位小数,2取3位小数
	 * @return String
	 */
	public static String getDecimalFormat(double value, int type) {
		String result = "";
		String pattern = "0";
		// Type values other than 0, 1 and 2 keep the whole-number pattern. DecimalFormat rounds
		// half-even, so 2.5 with type 0 gives "2".
		switch (type) {
		case 0:
			pattern = "0";
			break;
		case 1:
			pattern = "0.0";
			break;
		case 2:
			pattern = "0.000";
			break;
		default:
			break;
		}
		try {
			DecimalFormat format = new DecimalFormat(pattern);
			result = format.format(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 低字节在前的字节数组转int
	 */
	public static int bytes2Int(byte[] b) {
		int result = 0;
		if (b != null && b.length > 0) {
			for (int i = 0; i < b.length; i++) {
				// The last array byte is shifted in first, so {0x34, 0x12} gives 0x1234. With more
				// than four bytes, only b[0]..b[3] remain.
				result = (result << 8) | (0x000000FF & b[b.length - 1 - i]);
			}
		}
		return result;
	}

	// 16进制中 高字节在前字节在后 例如 0x1234 高字节是0x12 地字节是0x34
	public static int bytes2IntHightFront(byte[] b) {
		int result = 0;
		if (b != null && b.length > 0) {
			for (int i = 0; i < b.length; i++) {
				// The first byte ends up highest, so {0x12, 0x34} gives 0x1234.
				result = (result << 8) | (0x000000FF & b[i]);
			}
		}
		return result;
	}

	/**
	 * 字节转short
	 */
	public static short bytes2Short(byte[] b, boolean bigEndian) {
		short result = 0;
		// Needs at least two bytes and returns 0 otherwise. {0x12, 0x34} gives 0x1234 big-endian
		// and 0x3412 little-endian.
		if (b != null && b.length > 1) {
			if (bigEndian) {
				result = (short) ((b[0] << 8) | (0xFF & b[1]));
			} else {
				result = (short) ((b[1] << 8) | (0xFF & b[0]));
			}
		}
		return result;
	}

	/**
	 * 整数转四字节
	 * 
	 * @param num
	 * @return byte[]
	 */
	public static byte[] int2Bytes(int num) {
		return int2Bytes(num, 4);
	}

	/**
	 * 把int数字转为高字节在前的多字节byte数组
	 *
	 * @param num
	 * @return byte[]
	 */
	public static byte[] int2BytesHighToLow(int num, int count) {
		byte[] byteNum = new byte[count];
		// A count above 4 returns an all-zero array of that length.
		if (count <= 4) {
			for (int i = 0; i < count; i++) {
				// Byte i takes the shift (count-1-i)*8, so 0x1234 with a count of 2 gives {0x12,
				// 0x34}.
				byteNum[i] = (byte) (num >>> (-(i + 1 - count) << 3));
			}
		}
		return byteNum;
	}

	/**
	 * 把int数字转为多字节的byte数组
	 * 
	 * @param num
	 *            要转字节数组的数字
	 * @param count
	 *            要转byte[]的长度
	 * @return byte[]
	 */
	public static byte[] int2Bytes(int num, int count) {
		byte[] byteNum = new byte[count];
		if (count <= 4) {
			for (int i = 0; i < count; i++) {
				// The same shifts as int2BytesHighToLow, stored in mirrored positions, so 0x1234
				// with a count of 2 gives {0x34, 0x12}, low byte first.
				byteNum[count - 1 - i] = (byte) (num >>> (-(i + 1 - count) << 3));
			}
		}
		return byteNum;
	}

	/**
	 * 输入时间转为单个字节的BCD码
	 * 
	 * @param time
	 *            的各个单位
	 * @return BCD码
	 */
	public static byte int2Bcd(int time) {
		// The decimal digits are read as hex, so 59 gives 0x59. From 100 up, only the low byte
		// survives: 123 gives 0x23.
		return (byte) Integer.parseInt(String.valueOf(time), 16);
	}

	/**
	 * Description:byte 转换成16进制再转int
	 */
	public static int byte2Bcd(byte b) {
		int tem = b;
		if (b < 0) {
			tem = 256 + b;
		}
		// Reverses int2Bcd: 0x59 gives 59. A byte with a nibble above 9, such as 0x5A, makes
		// Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(Integer.toHexString(tem));
	}

	/**
	 * Description:给一个int型的参数n和一个int型的参数f，函数返回：n/Math.pow(10,f)的值（除以10的f次幂）
	 */
	public static Float changDouble(int n, int f) {
		float fvalue = (float) n;
		// Example: n = 1234 and f = 2 give 12.34.
		float result = (float) (fvalue / Math.pow(10, f));

		return result;
	}

	/**
	 * Description:double转换 小数点的
	 */
	public static String changDouble(double d) {
		// Always two decimals and at least one integer digit: 0.5 gives "0.50".
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(d);
	}

	/**
	 * Description:字节转换成二进制（倒序）
	 */
	public static String hexToBinaryStr(byte b) {

		String h = "";

		try {
			// A negative byte is sign-extended to 32 binary digits, so only the last 8 are kept.
			// Positive values are left-padded to 8 digits.
			h = Integer.toBinaryString(b);

			// 如果h超过了8
			if (h.length() > 8) {
				h = h.substring(h.length() - 8, h.length());
			}

			while (h.length() < 8) {
				h = "0" + h;
			}

			// After the reversal, character 0 is bit 0: 0x05 gives "10100000".
			h = new StringBuffer(h).reverse().toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return h;
	}

	/**
	 * Description:hexToBinaryStr方法的不倒叙
	 */
	public static String hexToBinaryStr2(byte b) {

		String h = "";

		try {
			h = Integer.toBinaryString(b);

			// 如果h超过了8
			if (h.length() > 8) {
				h = h.substring(h.length() - 8, h.length());
			}

			while (h.length() < 8) {
				h = "0" + h;
			}

			// The StringBuffer round trip leaves the text as it is, so bit 7 comes first: 0x05
			// gives "00000101".
			h = new StringBuffer(h).toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return h;
	}

	public static String toASCIIString(byte[] buffer, int length) {
		String asciiStr = "";
		// Reads the first length bytes from the last one back, so {'1', '2'} gives "21". Text that
		// is not an integer gives "0".
		for (int i = length - 1; i >= 0; --i) {
			asciiStr = asciiStr + (char) buffer[i];
		}
		return "" + getInteger(asciiStr);
	}

}
