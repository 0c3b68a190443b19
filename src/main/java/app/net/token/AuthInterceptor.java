package app.net.token;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Hands each request on unchanged: the Token header is TokenInterceptor's, and the sign travels in
 * the body.
 */
public class AuthInterceptor implements Interceptor {
    private static final AuthInterceptor instance = new AuthInterceptor();

    public static AuthInterceptor getInstance() {
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
