/*
 * Sends one text message to a phone number over a Wireless Messaging API connection and reports
 * the outcome as a code. The connection is closed on every path.
 */
package unnamed;

import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender {
    // Returns 0 when sent, 1 when refused by security, 2 on any other failure.
    public static byte sendSms(String message, String phoneNumber) {
        byte resultCode = 2;
        MessageConnection connection = null;
        try {
            String address = "sms://" + phoneNumber;
            connection = (MessageConnection) Connector.open(address);
            TextMessage textMessage = (TextMessage) connection.newMessage("text");
            textMessage.setAddress(address);
            textMessage.setPayloadText(message);
            connection.send(textMessage);
            resultCode = 0;
        } catch (SecurityException e) {
            resultCode = 1;
        } catch (IOException e3) {
        	// send failed, code stays 2
        } catch (Exception e) {
        	// any other failure, code stays 2
        } finally {
        	try {
        		// A failure while closing is only printed and never changes the returned code.
        		if (connection!=null) connection.close();
        	} catch (IOException e) {
	            e.printStackTrace();
	        }
        }
        return resultCode;
    }
}
