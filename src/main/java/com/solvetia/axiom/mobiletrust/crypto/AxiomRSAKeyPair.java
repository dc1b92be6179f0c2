/*
 * Holds a java.security private key and public key together in two public fields.
 */
package com.solvetia.axiom.mobiletrust.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

public class AxiomRSAKeyPair {
	public PrivateKey privatekey;
	public PublicKey visiblekey;

}
