/*
 * On a background thread, builds a JSON object from the first TmpObj's context, flag and file
 * name, logs it, and sends its text in lower case through HttpClient.submitdata. A non-null reply
 * is parsed and its ret field is read, JSON parse errors are only printed, and the task's result
 * is null.
 */
package org.bribetor.wbd.android.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import org.bribetor.wbd.android.GenerateJson;
import org.bribetor.wbd.android.providers.pojo.TmpObj;
import org.bribetor.wbd.android.util.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WDA数据上传
 */
public class WDAUploadAsynctask extends AsyncTask<TmpObj, String, String> {
	private static final String ZHU = "zhu";

    @Override
    protected String doInBackground(TmpObj... tmpObj) {
    	
    	GenerateJson json = new GenerateJson();
    	// Only the first element of the varargs is used, and calling execute with no arguments
    	// throws ArrayIndexOutOfBoundsException here.
    	json.setC(tmpObj[0].getContext());
    	JSONObject jsonObj = json.generateJson(tmpObj[0].getFlag(), tmpObj[0].getFileName());           
        String subStr = jsonObj.toString();
		Log.d(ZHU, "subStr is " + subStr);

		if(subStr!=null)
		{
			// Lowercasing applies to the whole serialized text, keys and values alike.
			String result = HttpClient.submitdata(subStr.toLowerCase());
			if(result!=null)
			{
				try {
					JSONObject reply = new JSONObject(result);

					// 返回码仅被读取，不影响结果
					reply.getString("ret").equals("0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
