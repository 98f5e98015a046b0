/*
 * Retrofit converter factory that returns null for a response body of zero length and passes any
 * other body to the next converter registered after this factory for the same type. It therefore
 * only takes effect when it is added ahead of that converter.
 */
package obtanor;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class NullOnEmptyConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type,
            Annotation[] annotations,
            Retrofit retrofit
    ) {
        Converter<ResponseBody, ?> delegate =
                retrofit.nextResponseBodyConverter(this, type, annotations);

        return (Converter<ResponseBody, Object>) body -> convertOrNull(delegate, body);
    }

    private static Object convertOrNull(
            Converter<ResponseBody, ?> delegate, ResponseBody body
    ) throws IOException {

        // OkHttp's contentLength() returns -1 when the length is unknown, so such bodies still go
        // to the delegate.
        if (body.contentLength() == 0) {
            return null;
        } else {
            return delegate.convert(body);
        }

    }

}
