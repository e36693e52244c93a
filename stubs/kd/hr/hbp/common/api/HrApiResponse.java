/* Stand-in for the HR layer's API response wrapper: a code, an error message and the data. */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private String code;
    private String errorMessage;
    private T data;

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = EnumResponseCode.SUCCESS.getCode();
        response.data = data;
        return response;
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = EnumResponseCode.FAIL.getCode();
        response.errorMessage = errorMessage;
        return response;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HrApiResponse{code=" + code + ", errorMessage=" + errorMessage + ", data=" + data + "}";
    }
}
