/*
 * Retrofit converter factory that picks a factory for each body by annotation type. For a request
 * body it scans the parameter's annotations, and for a response body it scans the annotations
 * Retrofit passes in. The first annotation in array order whose type was registered wins, so
 * registration order does not decide. With no match it delegates to the default factory, or
 * returns null when there is none, which Retrofit takes as this factory declining so it tries its
 * next factory.
 */
package com.lorvinor.customer.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Picks the converter factory registered for the first matching annotation type,
 * falling back to the default factory for request bodies and response bodies.
 */
public final class AnnotatedConverterFactory extends Converter.Factory {

    private final Map<Class<? extends Annotation>, Converter.Factory> converters;
    private Converter.Factory defaultFactory;

    AnnotatedConverterFactory(Map<Class<? extends Annotation>,
            Converter.Factory> converters, final Converter.Factory defaultFactory) {
        // Copied into a new map, so later changes to the builder's map do not reach this factory.
        this.converters = new LinkedHashMap<>(converters);
        this.defaultFactory = defaultFactory;
    }

    public static final class Builder {

        private final Map<Class<? extends Annotation>, Converter.Factory> converters
                = new LinkedHashMap<>();
        private Converter.Factory defaultFactory;

        public Builder add(Class<? extends Annotation> cls, Converter.Factory converterFactory) {
            // Adding the same annotation type again replaces the factory registered before.
            this.converters.put(cls, converterFactory);
            return this;
        }

        public AnnotatedConverterFactory build() {
            return new AnnotatedConverterFactory(this.converters, this.defaultFactory);
        }

        /**
         * Optional; when left unset, bodies with no registered annotation get a null converter.
         */
        public Builder setDefaultFactory(Converter.Factory converterFactory) {
            this.defaultFactory = converterFactory;
            return this;
        }
    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type,
                                                          final Annotation[] parameterAnnotations,
                                                          final Annotation[] methodAnnotations,
                                                          final Retrofit retrofit) {
        // Only parameter annotations are matched; method annotations are passed on to the chosen
        // factory but never looked up.
        for (final Annotation annotation : parameterAnnotations) {
            Converter.Factory factory = converters.get(annotation.annotationType());
            if (factory != null) {
                return factory.requestBodyConverter(type, parameterAnnotations,
                        methodAnnotations, retrofit);
            }
        }
        return defaultFactory != null ? defaultFactory.requestBodyConverter
                (type, parameterAnnotations, methodAnnotations, retrofit) : null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type,
                                                            final Annotation[] annotations,
                                                            final Retrofit retrofit) {

        for (final Annotation annotation : annotations) {
            Converter.Factory factory = converters.get(annotation.annotationType());
            if (factory != null) {
                return factory.responseBodyConverter(type, annotations, retrofit);
            }
        }
        return defaultFactory != null ?
                defaultFactory.responseBodyConverter(type, annotations, retrofit) : null;
    }
}
