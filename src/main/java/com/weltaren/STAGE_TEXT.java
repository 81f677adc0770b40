/*
 * Plain constants whose ordinal order follows the stage numbers.
 */
package com.weltaren;

/**
 * The stage of the host app that a pro ad is requested for.
 */
public enum STAGE_TEXT {
	STAGE_1, STAGE_2, STAGE_3, STAGE_4
}
