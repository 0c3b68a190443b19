/*
 * Plain holder with public mutable fields for one server response.
 */
package app.net;

/**
 * @desc 响应类
 */
public class ResponseData {

    public String code;
    public String message;
    public int status;
    public Object data;
    public long timestamp;
    public String traceId;
    public Object extra;
    public String requestId;

}
