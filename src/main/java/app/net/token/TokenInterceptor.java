package app.net.token;

import android.text.TextUtils;

import com.evsara.utils.SPUtils;

import app.constants.PrefKeys;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 自动添加Token并保存
 */
public class TokenInterceptor implements Interceptor {
	private static TokenInterceptor instance;
	private int maxAge;
	private TokenInterceptor () {
	}
	public static TokenInterceptor getInstance() {
		if (null == instance) {
			synchronized (TokenInterceptor.class) {
				if (null == instance) {
					instance = new TokenInterceptor();
				}
			}
		}
		return instance;
	}
	/**
	 * 设置请求的缓存时间
	 * @param maxAge 时间，秒为单位
	 */
	public void setMaxAge(int maxAge){
		this.maxAge = maxAge ;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request.Builder requestBuilder = chain.request().newBuilder();
		String token = SPUtils.obtain(PrefKeys.MODULE_SDK).getString("USER_TOKEN", "");
		// An empty stored token means no Token header is sent.
		if (!TextUtils.isEmpty(token)) {
			requestBuilder.addHeader("Token", token).build();
		}
		Response originalResponse = chain.proceed(requestBuilder.build());
		List<String> tokens = originalResponse.headers().values("Token");
		if (tokens.size() > 0) {
			SPUtils.obtain(PrefKeys.MODULE_SDK).save("USER_TOKEN", tokens.get(0));
		}
		int cacheTime = maxAge ;
		Response.Builder builder = originalResponse.newBuilder() ;
		// Example: setMaxAge(60) gives max-age=60 on the next response, and later responses get
		// no-cache.
		if (cacheTime != 0) {
			Response response = builder
					.header("Cache-Control", "public, max-age=" + cacheTime)
					.removeHeader("Pragma")
					.build() ;
			//用完恢复
			maxAge = 0 ;
			return response ;
		} else {
			return builder
					.header("Cache-Control", "no-cache")
					.removeHeader("Pragma")
					.build();
		}
	}
}
