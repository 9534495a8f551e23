import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Sends an sms. */
final class SmsSender {
    /**
     * Constructs SMS sender object.
     * @param info value to send
     */
    public SmsSender(final int info) {
		//create an SMS connection
		MessageConnection smsconn = null;
		try {
			// create a new MessageConnection
			smsconn = (MessageConnection)Connector
					.open(
							"sms://" + // protocol 
							"+15555550100"); // recipient number
			// create the message
			TextMessage msgtext = (TextMessage)smsconn
					.newMessage(
							MessageConnection.TEXT_MESSAGE);
			// The int is sent as its decimal text.
			msgtext.setPayloadText(info + "");
			smsconn.send(msgtext);
		} catch (Exception e) {
		} finally {
		    // The connection is closed and the list shown whether or not the send succeeded.
		    if (smsconn != null) {
		        try {
		            //close the connection
		            smsconn.close();
		        } catch (Exception e) {}
		    }
		    //go back to the list
		    KishMap.switchDisplayable(KishMap.getList());
		}
    }

}
