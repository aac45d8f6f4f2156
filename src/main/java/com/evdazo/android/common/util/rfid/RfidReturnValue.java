/*
 * Lists fixed result codes, each paired with a readable message and exposed through
 * IRfidReturnValue, so callers can handle these and CustomRfidReturnValue instances the same way.
 * The codes fall in numeric bands: 0 to 12 for general API results, 100 to 122 for connection and
 * security, 200s for configuration, 300s for capabilities, 400s for filters, inventory and
 * locating, 500s for tag access, and 600s for memory and tag id. Every code in the list is unique.
 * Nothing here maps a number back to a constant, so finding one by code means scanning values().
 */
package com.evdazo.android.common.util.rfid;

public enum RfidReturnValue implements IRfidReturnValue {

    /**
     * Zero is the only constant whose message reports success; every other constant describes a
     * failure or a conflicting reader state.
     */
    RFID_API_SUCCESS( 0, "Function suceeded"),
    RFID_API_COMMAND_TIMEOUT(1, "Command timeout"),
    RFID_API_PARAM_ERROR(2, "Invalid parameter given"),
    RFID_API_PARAM_OUT_OF_RANGE(3, "Parameter out of range"),
    RFID_API_CANNOT_ALLOC_MEM(4, "Cannot allocate memory"),
    RFID_API_UNKNOWN_ERROR(5, "Unable to determine error"),
    RFID_API_INVALID_HANDLE(6, "Invalid Handle is provided"),
    RFID_API_BUFFER_TOO_SMALL( 7, "Assigned memory buffer is small"),
    RFID_READER_FUNCTION_UNSUPPORTED( 8, "Functionality Not Supported by Reader"),
    /**
     * The message tells the caller to use a fresh connect rather than another reconnect, because
     * the reader state may have changed.
     */
    RFID_RECONNECT_FAILED( 9, "Unable to Reconnect to reader. The Reader state might have changed. Attempt Connect API instead of Reconnect API"),
    RFID_API_DATA_NOT_INITIALISED( 10, "DATA should be initialized before using the structure"),
    RFID_API_ZONE_ID_ALREADY_EXITS ( 11, "Zone ID already exists"),
    RFID_API_ZONE_ID_NOT_FOUND (12, "Zone ID not found"),
    /**
     * The connection band runs from 100 to 112; its last three codes cover a missing or invalid
     * root certificate, host certificate or host private key.
     */
    RFID_COMM_OPEN_ERROR( 100, "Unable to open connection to the reader"),
    RFID_COMM_CONNECTION_ALREADY_EXISTS( 101, "Connection Already exists"),
    RFID_COMM_RESOLVE_ERROR( 102, "Unable to resolve IP or Host Name"),
    RFID_COMM_SEND_ERROR( 103, "Error writing to transport interface"),
    RFID_COMM_RECV_ERROR( 104, "Error reading from transport interface"),
    RFID_COMM_NO_CONNECTION( 105, "No Connection exists to the Host"),
    RFID_INVALID_SOCKET (106 , "Invalid Socket Handle passed"),
    RFID_READER_REGION_NOT_CONFIGURED (107, "Region of the Reader is not configured"),
    RFID_READER_REINITIALIZING (108, "Reader is reinitializing after a Firmware/OEM update"),
    RFID_SECURE_CONNECTION_ERROR (109, "Secure connection error. Process connStatus in SEC_CONNECTION_INFO for additional info"),
    RFID_ROOT_SECURITY_CERTIFICATE_ERROR (110, "Root CA Security certificate missing or invalid"),
    RFID_HOST_SECURITY_CERTIFICATE_ERROR (111, "Host Security certificate missing or invalid"),
    RFID_HOST_SECURITY_KEY_ERROR (112, "Host private key missing or invalid"),
    /**
     * Numbering jumps from 112 to 121. Each constant stores its own code, so nothing depends on
     * the codes being contiguous.
     */
    RFID_SLED_EVENTS_REGISTER_ERROR (121, "Unable to register sled events. Connection to the reader failed"),
    RFID_SLED_EVENTS_CONNECTION_ALREADY_EXISTS (122, "Active sled registration exists. Disconnect all the connections to the Reader properly"),
    RFID_CONFIG_GET_FAILED( 200, "Unable to get the configuration"),
    RFID_CONFIG_SET_FAILED( 201, "Unable to set the configuration"),
    RFID_CAP_NOT_SUPPORTED(300, "The specified capability is not supported"),
    RFID_CAP_GET_FAILED(301, "Unable to get the capability"),
    /**
     * Filter and inventory results run from 400 to 407. Locating and scan conflicts start again at
     * 420, so a single code tells a caller whether an inventory, a locate or a scan is blocking
     * the request.
     */
    RFID_FILTER_NO_FILTER( 400, "No Filter criteria specified"),
    RFID_FILTER_INVALID_INDEX( 401, "Invalid index specified"),
    RFID_FILTER_MAX_FILTERS_EXCEEDED( 402, "Reached limit for maximum number of filters that can be added"),
    RFID_NO_READ_TAGS( 403, "No read Tags"),
    RFID_NO_REPORTED_EVENTS (404, "No Events have been reported from the Reader."),
    RFID_INVENTORY_MAX_TAGS_EXCEEDED (405, "Tag List is full, tag cannot be stored"),
    RFID_INVENTORY_IN_PROGRESS (406, "Inventory in progress, cannot perform requested operation"),
    RFID_NO_INVENTORY_IN_PROGRESS (407, "There is no Inventory in progress"),
    RFID_TAG_LOCATING_IN_PROGRESS (420, "Tag Locating in progress, cannot perform requested operation."),
    RFID_NO_TAG_LOCATING_IN_PROGRESS (421, "There is no Tag locating operation in progress."),
    RFID_NXP_EAS_SCAN_IN_PROGRESS (422, "NXP EAS SCAN Operation in progress, cannot perform requested operation."),
    RFID_NO_NXP_EAS_SCAN_IN_PROGRESS (423, "There is no NXP EAS SCAN operation in progress."),
    /**
     * The access band marks both blocked operations and failed tag operations. Code 509 is not
     * assigned, so 508 is followed by 510.
     */
    RFID_ACCESS_IN_PROGRESS( 500, "Access Operation in progress, cannot perform requested operation"),
    RFID_NO_ACCESS_IN_PROGRESS( 501, "There is no Access operation in progress"),
    RFID_ACCESS_TAG_READ_FAILED( 502, "Tag read failed"),
    RFID_ACCESS_TAG_WRITE_FAILED( 503, "Tag write failed"),
    RFID_ACCESS_TAG_LOCK_FAILED( 504, "Tag Lock failed"),
    RFID_ACCESS_TAG_KILL_FAILED( 505, "Tag Kill failed"),
    RFID_ACCESS_TAG_BLOCK_ERASE_FAILED( 506, "Tag Block Erase failed"),
    RFID_ACCESS_TAG_BLOCK_WRITE_FAILED_T( 507, "Tag Block Write failed"),
    RFID_ACCESS_TAG_NOT_FOUND (508, "Tag(s) not found in the field which matches the set Filter(s)"),
    RFID_ACCESS_SEQUENCE_NOT_INITIALIZED( 510, "Access Sequence is not initialized"),
    RFID_ACCESS_SEQUENCE_EMPTY( 511, "Access Sequence is Empty"),
    RFID_ACCESS_SEQUENCE_IN_USE (512, "Access Sequence is already in use"),
    RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED( 513, "Reached limit for maximum number of operations that can be added into Access-Sequence"),
    RFID_ACCESS_TAG_RECOMMISSION_FAILED( 514, "Tag Recommission failed."),
    RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED( 515, "Tag Block Permalock failed."),
    RFID_ACCESS_NXP_TAG_SET_EAS_FAILED (516, "Tag Set EAS failed"),
    RFID_ACCESS_TAG_RSSI_OUT_OF_RANGE (517, "Read tag RSSI is not in range."),
    /**
     * The 600 band holds the two remaining codes, memory overrun and a missing tag id.
     */
    RFID_MEMORY_OVERRUN (600, "Memory Overrun"),
    RFID_NO_TAG_ID_SPECIFIED ( 601, "No tag Id specified");

    /**
     * These fields are assigned only in the constructor, so each constant keeps exactly the code
     * and message listed beside it.
     */
    private int code;
    private String message;

    /**
     * The enum constructor runs once per constant when the class initialises, in declaration
     * order.
     */
    RfidReturnValue(int code, String message) {

        this.code = code;
        this.message = message;
    }

    /**
     * For example, RFID_ACCESS_TAG_NOT_FOUND returns 508, and RFID_API_SUCCESS returns 0.
     */
    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
