/*
 * Gson-mapped envelope with an ok flag and an error object; BonusActivity and ChargeCallResponse
 * extend it and inherit both fields.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseResponse {

    @SerializedName("ok")
    private boolean ok;
    @SerializedName("error")
    private Error error;


    public static BaseResponse notOk(){
        BaseResponse response = new BaseResponse();
        response.setOk(false);
        // Attaches a placeholder Error, so getError() is non-null here, unlike the notOk results
        // of the subclasses.
        response.setError(new Error("UNKNOWN","UNKNOWN","-",null));
        return response;
    }

}
