package com.lannoren.appmakerstorenative.data.entity;

import retrofit.RetrofitError;

/**
 * An error answer of the API: {"error": {"message": "..."}}.
 */
public class ErrorResponse {

    private Error error;

    /**
     * Used by Gson when parsing an error body.
     */
    public ErrorResponse() {
    }

    public ErrorResponse(String message) {
        this.error = new Error(message);
    }

    public Error getError() {
        return error;
    }

    /**
     * The error body of a failed request, or the failure's own message when the body holds none.
     */
    public static ErrorResponse getFromRetrofitError(RetrofitError retrofitError) {
        ErrorResponse errorResponse = null;
        try {
            errorResponse = (ErrorResponse) retrofitError.getBodyAs(ErrorResponse.class);
        } catch (RuntimeException e) {
            // The body is not an error object.
        }
        // A body that parsed but has no "error" key, such as {}, also falls back. The result's
        // error is therefore never null, though its message can be.
        if (errorResponse == null || errorResponse.error == null) {
            errorResponse = new ErrorResponse(retrofitError.getMessage());
        }
        return errorResponse;
    }

    public static class Error {

        private String message;

        public Error() {
        }

        public Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
