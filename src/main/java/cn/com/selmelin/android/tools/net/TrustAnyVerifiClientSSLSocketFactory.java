/*
 * SSLSocketFactory whose sockets come from its own TLS context. The key store's keys are the
 * client credentials, its trust manager accepts every server chain, and any host name is allowed.
 * The static helper instead builds a plain Apache SSLSocketFactory from a single alias of a
 * PKCS#12 stream.
 */
package cn.com.selmelin.android.tools.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 以 PKCS#12 中的证书作客户端证书，信任任何服务器证书，不校验主机名
 */
public class TrustAnyVerifiClientSSLSocketFactory extends SSLSocketFactory {
	/**
	 * Initialized after super(keyStore, keyPwd) returns and before the rest of the constructor
	 * runs.
	 */
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAnyVerifiClientSSLSocketFactory(KeyStore keyStore, String keyPwd)
			throws GeneralSecurityException {
		super(keyStore, keyPwd);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, keyPwd.toCharArray());
		// The check methods are empty, so no chain is rejected, and no issuers are advertised.
		TrustManager trustAny = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		sslContext.init(kmf.getKeyManagers(), new TrustManager[] { trustAny }, null);
		setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Both overrides create sockets through sslContext rather than through the parent's own
		// context.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * 读取 PKCS#12 中 alias 的私钥和证书链作客户端证书；返回的工厂按系统信任的证书校验服务器，
	 * 并校验主机名
	 */
	public static SSLSocketFactory getDefineSSLSocketFactory(InputStream pkcs12, String storePwd,
			String alias, String keyPwd) throws IOException {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(pkcs12, storePwd.toCharArray());
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			// A new in-memory store holds only the alias's key and chain, so that is the only
			// client key offered; keyPwd protects the entry and is passed to the factory.
			keyStore.load(null, null);
			keyStore.setKeyEntry(alias, store.getKey(alias, keyPwd.toCharArray()), keyPwd.toCharArray(),
					store.getCertificateChain(alias));
			return new SSLSocketFactory(keyStore, keyPwd);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		} finally {
			// The stream is closed even when loading fails; a GeneralSecurityException comes out
			// wrapped in an IOException.
			pkcs12.close();
		}
	}
}
