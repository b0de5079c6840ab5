import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 发送短信
 *
 */
public final class SmsSender {

	private final String destinationNumber = "900000";//SP长号码
	
	private final String commandPrefix = "SU";//发送短信内容前缀，游戏代码
	
	/**
	 * Appended directly after the prefix in the message payload.
	 */
	private String token = "";//短信获取密匙
	
	/**
	 * 发送短信结果未知
	 */
	public static final int RESULT_UNKNOWN = -1;
	
	/**
     * 短信发送失败
     */
    public static final int RESULT_FAILED = 2;
    /**
     * 短信发送成功
     */
    public static final int RESULT_SENT = 0;
     
    /**
     * 用户取消短信发送
     */
    public static final int RESULT_CANCELLED = 1;
    
	public SmsSender(){
		String tokensInManifest = loadToken();
		
		if(tokensInManifest != null){
			token = tokensInManifest;
		}
	}

	/**
	 * 返回短信密匙
	 * @return 短信密匙
	 */
	private String loadToken(){
		return "YOUR_SMS_TOKEN";
	}
	
	/**
     * 组织短信内容并发送
     * @param spnumber 长号码   
     * @param commandPrefix  短信内容前缀
	 * @return 短信发送结果
	 */
	private int sendSms(String spnumber, String commandPrefix){
		
		MessageConnection msgconn = null;
    	// The result starts as SENT and is overwritten only in the catch blocks; this method never
    	// returns `RESULT_UNKNOWN`.
    	int retCode = SmsSender.RESULT_SENT;
    	
		try{
			 String addr = "sms://" + spnumber;
	         msgconn = (MessageConnection) Connector.open(addr);   
	         TextMessage tmsg = (TextMessage)msgconn.newMessage("text");
	         tmsg.setAddress(addr);
	         tmsg.setPayloadText(commandPrefix+token);
	         msgconn.send(tmsg);   

		}catch(SecurityException e){
			retCode = SmsSender.RESULT_CANCELLED;
			System.out.println("SEND_USERCANCLE");
		}catch(IOException e){
			retCode = SmsSender.RESULT_FAILED;
			System.out.println("SEND_FAIL");
        }finally{
            // The connection is closed on every path; an error while closing is printed and does
            // not change the result.
            try{
                if(msgconn != null){
                    msgconn.close();
                }
                    
            } catch(IOException e){
                e.printStackTrace();
            }
        }
        System.out.println("return result");
        return retCode;
	}
	
	/**
     * 发送默认的消息
     */
    public int  sendDefault(){
    	return sendSms(destinationNumber,commandPrefix);
    }
	
}
