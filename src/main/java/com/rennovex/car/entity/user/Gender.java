/*
 * Maps gender between integer codes, display labels and enum constants, with each constant
 * returning its code and label from the shared static constants.
 */
package com.rennovex.car.entity.user;

public enum Gender {
	
	UNKNOWN {
		@Override
		public int getCode() {
			return CODE_UNKNOWN;
		}
		
		@Override
		public String getValue() {
			return VALUE_UNKNOWN;
		}
	},
	
	MALE {
		@Override
		public int getCode() {
			return CODE_MALE;
		}
		
		@Override
		public String getValue() {
			return VALUE_MALE;
		}
	},
	
	FEMALE {
		@Override
		public int getCode() {
			return CODE_FEMALE;
		}
		
		@Override
		public String getValue() {
			return VALUE_FEMALE;
		}
	};
	
	public static final int CODE_UNKNOWN = 0;
	
	public static final int CODE_MALE = 1;
	
	public static final int CODE_FEMALE = 2;
	
	public static final String VALUE_UNKNOWN = "未知";
	
	public static final String VALUE_MALE = "男";
	
	public static final String VALUE_FEMALE = "女";
	
	public abstract int getCode();
	
	public abstract String getValue();
	
	/**
	 * 根据值获取性别类型
	 * @param value
	 * @return
	 */
	public static Gender getGender(String value) {
		Gender gender = UNKNOWN;
		// Substring match, checked male first, so any value containing the male label yields MALE
		// even if it also contains the female one; text with neither gives UNKNOWN.
		if (value.indexOf(VALUE_MALE) != -1) {
			gender = MALE;
		} else if (value.indexOf(VALUE_FEMALE) != -1) {
			gender = FEMALE;
		}
		return gender;
	}
	
	/**
	 * 根据代码获取性别类型
	 * @param code
	 * @return
	 */
	public static Gender getGender(int code) {
		Gender gender = UNKNOWN;
		// Codes other than 1 and 2, including 0 and negatives, leave the UNKNOWN default.
		switch (code) {
			case CODE_MALE: {
				gender = MALE;
				break;
			}
			case CODE_FEMALE: {
				gender = FEMALE;
				break;
			}
		}
		return gender;
	}
	
}
