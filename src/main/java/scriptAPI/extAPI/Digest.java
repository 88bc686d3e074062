/*
 * Computes MD5 digests: one over two byte ranges fed in turn, and a hex check value over three
 * concatenated strings.
 */
package scriptAPI.extAPI;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests for the web pay: the HMAC passes and the order's check value. */
public class Digest
{
	/** MD5 of the first alen bytes of a followed by the first blen bytes of b. */
	public byte[] digest(byte[] a, int alen, byte[] b, int blen)
	{
		MessageDigest md5 = md5();
		md5.update(a, 0, alen);
		md5.update(b, 0, blen);
		return md5.digest();
	}

	/** The check value of an order: hex MD5 of order, amount and salt (UTF-8). */
	public String signOrder(String order, String amount, String salt)
	{
		byte[] text;
		try
		{
			// UTF-8 is tried first; if it is unsupported, the platform default charset is used,
			// which can give different bytes for non-ASCII text.
			text = (order + amount + salt).getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			text = (order + amount + salt).getBytes();
		}
		return YeepayPayment.toHexString(md5().digest(text));
	}

	/**
	 * Returns a new MessageDigest on every call, so no digest state is shared between calls; a
	 * missing MD5 provider becomes an unchecked IllegalStateException.
	 */
	private static MessageDigest md5()
	{
		try
		{
			return MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
