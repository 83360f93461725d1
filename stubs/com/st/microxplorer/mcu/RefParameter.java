/*
 * Stand-in for the host program, which is not part of this project: a reference parameter of the
 * chip's DMA, as the MCU description gives it.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * A DMA parameter with its possible values and its default value
 */
public class RefParameter {
	private String name;
	private String defaultValue;
	private List<ParamValue> possibleValues = new ArrayList<ParamValue>();

	RefParameter(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public List<ParamValue> getPossibleValues() {
		return possibleValues;
	}

	/**
	 * A possible value, its caption and the condition under which a request may not take it
	 */
	public static class ParamValue {
		private String value;
		private String comment;
		private String errorCondition;

		ParamValue(String value, String comment, String errorCondition) {
			this.value = value;
			this.comment = comment;
			this.errorCondition = errorCondition;
		}

		public String getValue() {
			return value;
		}

		public String getComment() {
			return comment;
		}

		public String getErrorCondition() {
			return errorCondition;
		}
	}
}
