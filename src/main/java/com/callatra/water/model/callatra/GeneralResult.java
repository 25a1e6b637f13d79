/*
 * General call outcome: success flag, messages, exception text and an integer result code that
 * defaults to 0.
 */
package com.callatra.water.model.callatra;

public class GeneralResult {
        public String Exception = null;
        public Boolean IsOkay = null;
        public String Message = null;
        public String TechnicalMessage = null;
        public int ResultCode = 0;
}
