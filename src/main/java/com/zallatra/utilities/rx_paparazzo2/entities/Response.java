package com.zallatra.utilities.rx_paparazzo2.entities;

/**
 * Outcome of one pick: the activity that asked, the result code (Activity.RESULT_OK, RESULT_CANCELED
 * or one of RxPaparazzo's permission codes) and the picked data, which is null unless the code is
 * RESULT_OK.
 */
public class Response<T, D> {

    private final T targetUI;
    private final D data;
    private final int resultCode;

    public Response(T targetUI, D data, int resultCode) {
        this.targetUI = targetUI;
        this.data = data;
        this.resultCode = resultCode;
    }

    public T targetUI() {
        return targetUI;
    }

    public D data() {
        return data;
    }

    public int resultCode() {
        return resultCode;
    }
}
