/*
 * Verifies signed request parameters for controllers that extend it. adapterCheckSign collects the
 * request parameters and passes them to chickSign. chickSign checks the app id, then the
 * timestamp, then the signature, and throws a ResultException with a code at the first failure. A
 * ResultException is written back to the client as a JSON ResultMsg, while any other error is only
 * logged; in both cases the caller gets false.
 */
package center.tech.zlsg.dip.ctl;

import center.tech.zlsg.common.crypto.StringSign;
import center.tech.zlsg.common.http.HttpUtils;
import center.tech.zlsg.common.model.ResultException;
import center.tech.zlsg.common.model.ResultMsg;
import center.tech.zlsg.common.util.UNumberUtil;
import center.tech.zlsg.common.util.Utils;

import com.alibaba.fastjson.JSON;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class BaseCtl {
	private final static Logger log = LoggerFactory.getLogger(BaseCtl.class);
	
	@Value("${app.id}")
	private String app_id;
	
	@Value("${app.key}")
	private String app_key;

	@Value("${app.gskey}")
	private String gs_key;

	/**
	 * The key argument goes to chickSign, where it picks the signing secret. On a ResultException
	 * the JSON body is already written and the writer closed, so the caller must not write the
	 * response again.
	 */
	public  boolean adapterCheckSign(String key,HttpServletRequest request, HttpServletResponse response) throws Exception {
		ResultMsg resultMsg = new ResultMsg();
		try {
			if (!chickSign(HttpUtils.getParameterMap(request),key)) {
				return false;
			}

			return true;
		} catch (ResultException e) {
			resultMsg.setResult(e);
			response.setContentType("application/json;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			try (PrintWriter out = response.getWriter()) {
				out.write(JSON.toJSONString(resultMsg));
				out.flush();
			}
		} catch (Exception e) {
			log.error("ParentCtl.chickSign():" + e.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * Returns false only for a null map; every other failure throws. Code -1 means a wrong app id,
	 * -2 a missing or out-of-range time, and -5 a bad signature.
	 */
	public  boolean chickSign(Map<String, String> params, String key) throws ResultException {
		if (null == params) {
			return false;
		}
		String appid = params.get("appid");
		if (!StringUtils.equals(appid, app_id)) {
			throw new ResultException("AppID错误!", -1);
		}

		Long time = Utils.valueOfLong(params.get("time"));

		// When Utils.valueOfLong yields null for the time parameter, the request is rejected with
		// -2 before any range check.
		if (null == time) {
			throw new ResultException("签名时间错误!", -2);
		}

		// 过期时间为5分钟
		if (!UNumberUtil.range(time, 300L, Utils.currentSecondL())) {
			throw new ResultException("签名时间错误!", -2);
		}
		String signKey=null;
		// Only the exact string "gs_key" selects the gs key; any other value, null included, falls
		// back to the app key.
		if("gs_key".equals(key)){
			signKey=gs_key;
		}else {
			signKey=app_key;
		}
		if (!StringSign.checkSign(params, signKey, "sign")) {
			throw new ResultException("签名错误!", -5);
		}
		return true;
	}


}
