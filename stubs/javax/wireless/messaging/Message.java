/*
 * Stand-in for the handset's messaging API (JSR-120, javax.wireless.messaging), which the phone
 * brings and no registry serves. Only the members that the game calls.
 */
package javax.wireless.messaging;

/**
 * Only setAddress is declared; the JSR-120 interface also has getAddress and getTimestamp.
 */
public interface Message {
    void setAddress(String address);
}
