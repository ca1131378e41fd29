/*
 * Converts between the server's JSON and the download classes: parseResponse reads a reply into
 * ResponseData, and buildRequest serializes RequestParams. Both catch JSONException and return
 * whatever was built before the failure.
 */
package com.evvato.winallplayer.download;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectJsonCodec {
	/**
	 * Expects a top-level protocol, a result object holding retcode and uscont, and a cont array
	 * of id and url entries; if parsing fails before the loop ends, the project list stays null.
	 */
	public static ResponseData parseResponse(String data) {

		ResponseData res = new ResponseData();

		try {
			JSONObject response = new JSONObject(data);
			res.setProtocol(response.getInt("protocol"));
			JSONObject request = response.getJSONObject("result");
			res.setRetcode(request.getString("retcode"));
			res.setUsCont(request.getInt("uscont"));
			List<ProjectBean> pbs = new LinkedList<ProjectBean>();
			JSONArray projects = response.getJSONArray("cont");
			for (int i = 0; i < projects.length(); i++) {
				JSONObject cont = projects.getJSONObject(i);
				ProjectBean pb = new ProjectBean(cont.getInt("id"),
						cont.getString("url"));
				pbs.add(pb);
			}
			res.setProjectBeans(pbs);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Produces {protocol, request: {uscont, param: {gc, pid, preurl, preid}}}; a null gc drops its
	 * key because JSONObject.put with null removes the mapping, and null preIds give an empty
	 * array.
	 */
	public static String buildRequest(RequestParams params) {

		JSONObject request = new JSONObject();
		try {
			request.put("protocol", params.getProtocol());
			JSONObject rp = new JSONObject();
			rp.put("uscont", params.getUsCont());
			JSONObject param = new JSONObject();
			param.put("gc", params.getGc());
			param.put("pid", params.getPid());
			param.put("preurl", params.getPreUrl());

			JSONArray ids = new JSONArray();

			List<Integer> preIds = params.getPreIds();
			if (preIds != null) {
				for (int i = 0; i < preIds.size(); i++) {
					ids.put(i, preIds.get(i));
				}
			}
			param.put("preid", ids);
			rp.put("param", param);
			request.put("request", rp);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return request.toString();
	}
}
