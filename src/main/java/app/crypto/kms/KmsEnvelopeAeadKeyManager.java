/*
 * Plugs a remote, KMS-backed envelope-encryption key type into Tink's registry. A key of this type
 * holds no secret bytes, only its parameters: a key-encryption-key URI and a data-key template,
 * which the key factory copies straight from the key format. When a primitive is requested, the
 * URI is resolved to a registered KMS client that supplies a remote Aead, and that Aead is wrapped
 * together with the template in a KmsEnvelopeAead. Keys are accepted only at version 0, the same
 * version the factory stamps on new keys.
 */
package app.crypto.kms;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KmsClient;
import com.google.crypto.tink.KmsClients;
import com.google.crypto.tink.Registry;
import com.google.crypto.tink.internal.KeyTypeManager;
import com.google.crypto.tink.internal.PrimitiveFactory;
import com.google.crypto.tink.proto.KeyData;
import app.crypto.kms.KmsEnvelopeAeadKey;
import app.crypto.kms.KmsEnvelopeAeadKeyFormat;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.subtle.Validators;

import java.security.GeneralSecurityException;

/**
 * Generates new {@link KmsEnvelopeAeadKey} keys and produces new instances of {@link KmsEnvelopeAead}.
 */
public class KmsEnvelopeAeadKeyManager extends KeyTypeManager<KmsEnvelopeAeadKey> {
  KmsEnvelopeAeadKeyManager() {
    super(
        KmsEnvelopeAeadKey.class,
        new PrimitiveFactory<Aead, KmsEnvelopeAeadKey>(Aead.class) {
          @Override
          public Aead getPrimitive(KmsEnvelopeAeadKey key) throws GeneralSecurityException {
            String kekUri = key.getParams().getKekUri();
            // KmsClients throws GeneralSecurityException when no registered client supports this
            // URI, so a matching client must be registered before the primitive is built.
            KmsClient client = KmsClients.get(kekUri);
            Aead remote = client.getAead(kekUri);
            return new KmsEnvelopeAead(key.getParams().getDekTemplate(), remote);
          }
        });
  }

  @Override
  public String getKeyType() {
    return "type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey";
  }

  public int getVersion() {
    return 0;
  }

  @Override
  public KeyData.KeyMaterialType keyMaterialType() {
    // REMOTE because the secret stays in the KMS; the stored key carries only the URI and the
    // template.
    return KeyData.KeyMaterialType.REMOTE;
  }

  @Override
  public KmsEnvelopeAeadKey parseKey(ByteString byteString) throws InvalidProtocolBufferException {
    return KmsEnvelopeAeadKey.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
  }

  @Override
  public void validateKey(KmsEnvelopeAeadKey key) throws GeneralSecurityException {
    // Rejects a negative version or one above getVersion(), which leaves 0 as the only accepted
    // value.
    Validators.validateVersion(key.getVersion(), getVersion());
  }

  /**
   * Registers a {@link KmsEnvelopeAeadKeyManager} with the {@link Registry}.
   */
  public static void register(boolean newKeyAllowed) throws GeneralSecurityException {
    Registry.registerKeyManager(new KmsEnvelopeAeadKeyManager(), newKeyAllowed);
  }

  @Override
  public KeyFactory<KmsEnvelopeAeadKeyFormat, KmsEnvelopeAeadKey> keyFactory() {
    return new KeyFactory<KmsEnvelopeAeadKeyFormat, KmsEnvelopeAeadKey>(
        KmsEnvelopeAeadKeyFormat.class) {
      @Override
      public void validateKeyFormat(KmsEnvelopeAeadKeyFormat format)
          throws GeneralSecurityException {
        // getPrimitive needs both fields, the URI to find a client and the template for
        // KmsEnvelopeAead, so an empty URI or a missing template fails here rather than later.
        if (format.getKekUri().isEmpty() || !format.hasDekTemplate()) {
          throw new GeneralSecurityException("invalid key format: missing KEK URI or DEK template");
        }
      }

      @Override
      public KmsEnvelopeAeadKeyFormat parseKeyFormat(ByteString byteString)
          throws InvalidProtocolBufferException {
        return KmsEnvelopeAeadKeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
      }

      @Override
      public KmsEnvelopeAeadKey createKey(KmsEnvelopeAeadKeyFormat format) {
        // No key material is generated: the format becomes the key's params as is, and the version
        // is set to 0 so that validateKey accepts the key.
        return KmsEnvelopeAeadKey.newBuilder()
            .setParams(format)
            .setVersion(getVersion())
            .build();
      }
    };
  }
}
