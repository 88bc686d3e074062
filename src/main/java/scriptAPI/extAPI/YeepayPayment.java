/*
 * Builds and opens a payment gateway URL for the current recharge order. buildPayUrl joins the
 * order fields, in a fixed order, into a sign string and signs it with a two-pass keyed digest
 * over merchantKey. It appends that result as the hmac parameter to the gateway address plus a
 * query string built from the same fields. The order id and amount come from Recharge, and the
 * callback URL carries a separately signed checkInfo value. The remaining fields are static
 * strings that callers may set before submitPayment.
 */
package scriptAPI.extAPI;

import scriptAPI.core.HitTester;
import valneRen.AppConfig;
import valneRen.game.Recharge;

public class YeepayPayment
{
    public static String payUrl = "";
    public static String paramP = "";
    public static String merchantKey = "";
    public static String merchantOrder = "";
    public static String callbackUrlPart = "";
    public static String userIdHint = "userId or other";
    public static String returnCode = "";
    public static String chargeValue = "0.01";
    public static String zeroFlag = "0";
    public static String productCategory = "";
    public static String signedUrl = "";
    public static String needResponseFlag = "1";
    /**
     * Indexed by pickChannelPassage: slots 0 to 2 serve codes 2713 to 2715, and slot 3 serves
     * every other code.
     */
    public static String[] channelPassage = {
        "",
        "",
        "",
        ""
    };
    public static String yeepayGateway = "https://www.yeepay.com/app-merchant-proxy/node?";
    public static String yeepaySalt = "YOUR_CHARGE_SALT";
    public static String extraField = "";
    public static String productDesc = "productdesc";
    public static String currency = "";
    public static String payCmd = "Buy";
    public static String productName = "productname";
    private static String UTF8_CHARSET = "UTF-8";
	
    /**
     * For example, code 2714 returns channelPassage[1], while 0 or any unknown code returns
     * channelPassage[3].
     */
    static String pickChannelPassage(int i)
    {
        if(i == 2713)
            return channelPassage[0];
        if(i == 2714)
            return channelPassage[1];
        if(i == 2715)
            return channelPassage[2];
        else
            return channelPassage[3];
    }
	
    public static void noOpPayment()
	{
        // nothing
    }
	
    /**
     * Rejects from > to with IllegalArgumentException, and a negative from or a to past size with
     * ArrayIndexOutOfBoundsException. from == to is an empty range and passes. With size 64, from
     * 10 and to 64 pass.
     */
    private static void checkRangeBounds(int size, int from, int to)
	{
        if(from > to)
            throw new IllegalArgumentException("fromIndex(" + from + ") > toIndex(" + to + ")");
        if(from < 0)
            throw new ArrayIndexOutOfBoundsException(from);
        if(to > size)
            throw new ArrayIndexOutOfBoundsException(to);
        else
            return;
    }
	
    /**
     * Fills indices from i up to, but not including, j. The bounds are checked first, so bad input
     * changes no element.
     */
    public static void fillByteRange(byte abyte0[], int i, int j, byte byte0)
	{
        checkRangeBounds(abyte0.length, i, j);
        for(int k = i; k < j; k++)
            abyte0[k] = byte0;
    }
	
    /**
     * Digests the inner-padded key with the message, then digests the outer-padded key with that
     * inner result, following the HMAC two-pass layout. The Digest class supplies the hash.
     */
    private static byte[] hmacTwoPass(byte abyte0[], byte abyte1[], byte abyte2[])
	{
        Digest digest = new Digest();
        byte abyte3[] = digest.digest(abyte0, abyte0.length, abyte2, abyte2.length);
        byte abyte4[] = digest.digest(abyte1, abyte1.length, abyte3, abyte3.length);
        return abyte4;
    }
	
    /**
     * s is the message and s1 is the key. The key is XORed into two 64-byte blocks with 0x36 and
     * 0x5c, the HMAC inner and outer pad bytes. A key longer than 64 bytes makes fillByteRange
     * throw IllegalArgumentException. If UTF-8 encoding fails, the platform default charset is
     * used.
     */
    public static String hmacMd5(String s, String s1)
	{
        int i = 64;
        byte abyte0[] = new byte[i];
        byte abyte1[] = new byte[i];
        byte abyte2[];
        byte abyte3[];
        int j;
        try
		{
            abyte2 = s1.getBytes(UTF8_CHARSET);
            abyte3 = s.getBytes(UTF8_CHARSET);
        }
        catch(Exception exception)
		{
            abyte2 = s1.getBytes();
            abyte3 = s.getBytes();
        }
        // Filling from the key length onward leaves the leading bytes for the XOR loop below. Each
        // block ends up as key XOR pad, followed by the plain pad byte.
        fillByteRange(abyte0, abyte2.length, i, (byte)54);
        fillByteRange(abyte1, abyte2.length, i, (byte)92);
        for(j = 0; j < abyte2.length; j++)
		{
            abyte0[j] = (byte)(abyte2[j] ^ 0x36);
            abyte1[j] = (byte)(abyte2[j] ^ 0x5c);
        }

        return toHexString(hmacTwoPass(abyte0, abyte1, abyte3));
    }
	
    /**
     * Joins the parts in order with no separator and signs the result with key s. Null or empty
     * input returns null instead of a hash.
     */
    public static String hmacFromParts(String as[], String s)
	{
        String s1 = null;
        if(as != null && as.length != 0)
		{
            StringBuffer stringbuffer = new StringBuffer();
            for(int i = 0; i < as.length; i++)
                stringbuffer.append(as[i]);

            s1 = hmacMd5(stringbuffer.toString(), s);
        }
        return s1;
    }
	
    /**
     * Writes two lowercase hex digits per byte, zero-padded: byte 5 gives "05", and byte -1 gives
     * "ff" after masking with 0xff. Null input returns null.
     */
    public static String toHexString(byte abyte0[])
	{
        String s = null;
        if(abyte0 != null)
		{
            StringBuffer stringbuffer = new StringBuffer(abyte0.length * 2);
            int i = 0;
            while(i < abyte0.length)
			{
                int j = abyte0[i] & 0xff;
                if(j < 16)
                    stringbuffer.append("0");
                stringbuffer.append(Integer.toString(j, 16));
                i++;
            }
            s = stringbuffer.toString();
        }
        return s;
    }
	
    /**
     * Signs the order id and charge value with yeepaySalt through Digest.signOrder. The result
     * becomes the checkInfo value in the callback URL.
     */
    public static String buildSignedUrl()
	{
		Digest digest = new Digest();
   		String checkInfo = digest.signOrder(getMerchantOrder(), getChargeValue(), yeepaySalt);
		return checkInfo;
	}
	
    public static void submitPayment()
	{
        // Opens the freshly built URL; buildPayUrl also stores it in payUrl.
        HitTester.openUrl(buildPayUrl());
    }
	
    static String getMerchantOrder()
	{
        return Recharge.order;
    }
	
    static String getCallbackUrl()
	{
        // Rebuilds the URL on every call and caches it in signedUrl. Both buildSignString and
        // buildQueryString call this method, so the checkInfo signature is computed twice per
        // payment.
        signedUrl = (new StringBuilder(String.valueOf(AppConfig.baseUrl))).append("asset/charge/yeepay.action?checkInfo=").append(buildSignedUrl()).toString();
        return signedUrl;
    }
	
    static String getChargeValue()
	{
		return Recharge.chargeValue;
    }
	
    static String buildSignString()
	{
        // Concatenates the fields with no separators in this fixed order: command, merchant,
        // order, amount, currency, product name, category, description, callback URL, zero flag,
        // user hint, channel passage and need-response flag. Reordering them changes the hmac
        // computed in buildPayUrl.
        String s = (new StringBuilder(String.valueOf(payCmd))).append(merchantOrder).toString();
        String s1 = getMerchantOrder();
        String s2 = getChargeValue();
        String s3 = (new StringBuilder(String.valueOf(s + s1 + s2 + currency))).append(productName).toString();
        String s4 = (new StringBuilder(String.valueOf(s3))).append(productCategory).toString();
        String s5 = (new StringBuilder(String.valueOf(s4))).append(productDesc).toString();
        String s6 = (new StringBuilder(String.valueOf(s5))).append(getCallbackUrl()).toString();
        String s7 = (new StringBuilder(String.valueOf(s6))).append(zeroFlag).toString();
        String s8 = (new StringBuilder(String.valueOf(s7))).append(userIdHint).toString();
        // Recharge.channelPassage at the selected charge-list row supplies the code that
        // pickChannelPassage maps to a passage string.
        String s9 = (new StringBuilder(String.valueOf(s8))).append(pickChannelPassage(Recharge.channelPassage[Recharge.ChargeList_Sel])).toString();
        String s10 = (new StringBuilder(String.valueOf(s9))).append(needResponseFlag).toString();
        return s10;
    }
	
    static String buildQueryString()
	{
        // Carries the same values as buildSignString, in the same order, as query parameters for
        // the gateway. getCallbackUrl runs again here.
        String s = (new StringBuilder("p0_Cmd=")).append(payCmd).toString();
        String s1 = s + "" + merchantOrder;
        String s2 = (new StringBuilder(String.valueOf(s1))).append("&p2_Order=").toString();
        String s3 = s2 + "" + getMerchantOrder();
        String s4 = s3 + "" + getChargeValue();
        String s5 = (new StringBuilder(String.valueOf(s4))).append("&p4_Cur=").toString();
        String s6 = s5 + currency;
        String s7 = (new StringBuilder(String.valueOf(s6))).append("&p5_Pid=").toString();
        String s8 = s7 + productName;
        String s9 = (new StringBuilder(String.valueOf(s8))).append("&p6_Pcat=").toString();
        String s10 = s9 + productCategory;
        String s11 = (new StringBuilder(String.valueOf(s10))).append("&p7_Pdesc=").toString();
        String s12 = s11 + productDesc;
        String s13 = (new StringBuilder(String.valueOf(s12))).append("&p8_Url=").toString();
        String s14 = s13 + getCallbackUrl();
        String s15 = s14 + "" + zeroFlag;
        String s16 = s15 + "" + userIdHint;
        String s17 = (new StringBuilder(String.valueOf(s16))).append("").toString();
        String s18 = s17 + pickChannelPassage(Recharge.channelPassage[Recharge.ChargeList_Sel]);
        String s19 = (new StringBuilder(String.valueOf(s18))).append("&pr_NeedResponse=").toString();
        String s20 = s19 + needResponseFlag;
        return s20;
    }
	
    static String buildPayUrl()
	{
        String s = buildSignString();
        // The hmac covers the separator-free sign string, not the query string it is appended to.
        String s2 = hmacMd5(s, merchantKey);
        String s3 = (new StringBuilder(String.valueOf(yeepayGateway))).append(buildQueryString()).toString();
        String s4 = (new StringBuilder(String.valueOf(s3))).append("&hmac=").toString();
        String s5 = s4 + s2;
        payUrl = s5;
        return s5;
    }
}
