/*
 * Wraps another OkHttp request body so its upload reports progress. Length and media type pass
 * through, and writing goes through a counting sink that calls the listener after every chunk with
 * the running byte total and the wrapped body's length.
 */
package app.net.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 监听request的传输进度进行回调
 */
public class ProgressRequestBody extends RequestBody {
	public RequestBody requestBody;
	public ProgressListener progressListener;
	public ProgressSink countingSink;

	public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
		this.requestBody = requestBody;
		this.progressListener = progressListener;
	}

	@Override
	public long contentLength() {
		try {
			return requestBody.contentLength();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When the wrapped length cannot be read, -1 is returned, so listeners may get -1 as the
		// total.
		return -1;
	}

	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// A new sink for each write restarts the count at zero if the body is written again.
		countingSink = new ProgressSink(sink);
		BufferedSink bufferedSink = Okio.buffer(countingSink);
		requestBody.writeTo(bufferedSink);
		// Flushing pushes the last buffered bytes into the counting sink; without it the final
		// progress calls could be lost.
		bufferedSink.flush();
	}

	public final class ProgressSink extends ForwardingSink {
		private long bytesWritten = 0L;

		public ProgressSink(Sink delegate) {
			super(delegate);
		}

		@Override
		public void write(Buffer source, long byteCount) throws IOException {
			super.write(source, byteCount);
			bytesWritten += byteCount;
			progressListener.onProgress(bytesWritten, contentLength());
		}
	}

	public interface ProgressListener {
		void onProgress(long progress, long total);
	}
}
