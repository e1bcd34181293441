/*
 * Stores app settings in one private SharedPreferences file. The auth code and both database
 * passwords are kept as RSA-encrypted Base64 strings, and their key pairs live in the Android
 * Keystore under an alias equal to the preference key. Each secret save first calls createKeys for
 * its alias, then encrypt reads that alias's public key; the matching load passes the stored text
 * to decrypt, which uses the alias's private key. The schema level and the two showcase flags are
 * stored as plain values. Below API 23 the code uses PKCS#1 padding and the older key spec, from
 * API 23 OAEP with SHA-256, and encrypt and decrypt pick by the same version test.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

public class SharedPreferencesManager implements InterfaceCrypto
{
    public static final String PREF_NAME = "com.solacesecure";

    public static final String AUTH_CODE = "AUTH_CODE";

    public static final String DB_PASSWORD = "DB_PASSWORD";

    public static final String OLD_DB_PASSWORD = "OLD_DB_PASSWORD";

    public static final String DB_SCHEMA_LEVEL = "DB_SCHEMA_LEVEL";

    public static final String SHOWCASE_NORMAL = "SHOWCASE_NORMAL";

    public static final String SHOWCASE_ADMIN = "SHOWCASE_ADMIN";

    private final String TAG = "SharedPreferences";

    /**
     * Provider name used for both KeyPairGenerator and KeyStore, so keys made in createKeys are
     * found later by alias alone.
     */
    private static final String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String KEY_ALGORITHM = "RSA";
    /**
     * Transformation used when Build.VERSION.SDK_INT is below 23 (M); ALGORITHM_FOR_23 is used
     * from 23 up and matches the OAEP padding createKeys declares there.
     */
    private static final String ALGORITHM_FOR_22 = "RSA/ECB/PKCS1Padding";
    private static final String ALGORITHM_FOR_23 = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    private SharedPreferences sharedPreferences;

    private Context context;


    public SharedPreferencesManager(Context context)
    {
        // MODE_PRIVATE limits the file to this app; the context is kept because the pre-M key spec
        // builder in createKeys needs it.
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.context = context;
    }

    public void saveAuthCode(String text)
    {
        // The key pair must exist before encrypt, which reads the public key from this alias's
        // certificate. If encryption fails, encrypt returns null, and putString with null removes
        // AUTH_CODE instead of storing a value.
        createKeys(AUTH_CODE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AUTH_CODE, encrypt(text, AUTH_CODE));
        // apply updates the in-memory map at once and writes to disk in the background, so a load
        // straight after this sees the new value.
        editor.apply();
    }

    @Nullable
    public String loadAuthCode()
    {
        // The caller gets null both when nothing was saved and when decrypt fails, for example
        // when the keystore holds no key under AUTH_CODE.
        String text = sharedPreferences.getString(AUTH_CODE, null);

        if (text == null)
        {
            return null;
        }

        return decrypt(text, AUTH_CODE);
    }

    @SuppressWarnings("unused")
    public void removeAuthCode()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the stored ciphertext goes; the key pair under the AUTH_CODE alias stays in the
        // keystore.
        editor.remove(AUTH_CODE);
        editor.apply();
    }

    public void saveDBPassword(String text)
    {
        // Same flow as saveAuthCode, under the DB_PASSWORD alias, so this secret has its own key
        // pair.
        createKeys(DB_PASSWORD);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DB_PASSWORD, encrypt(text, DB_PASSWORD));
        editor.apply();
    }

    @Nullable
    public String loadDBPassword()
    {
        String text = sharedPreferences.getString(DB_PASSWORD, null);

        if (text == null)
        {
            return null;
        }

        return decrypt(text, DB_PASSWORD);
    }

    @SuppressWarnings("unused")
    public void removeDBPassword()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(DB_PASSWORD);
        editor.apply();
    }

    @SuppressWarnings("unused")
    public void removeOldDBPassword()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(OLD_DB_PASSWORD);
        editor.apply();
    }

    public void saveOldDBPassword(String text)
    {
        // Same flow again, under OLD_DB_PASSWORD, keeping the previous password's ciphertext and
        // key apart from the current one.
        createKeys(OLD_DB_PASSWORD);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(OLD_DB_PASSWORD, encrypt(text, OLD_DB_PASSWORD));
        editor.apply();
    }

    @Nullable
    public String loadOldDBPassword()
    {
        String text = sharedPreferences.getString(OLD_DB_PASSWORD, null);

        if (text == null)
        {
            return null;
        }

        return decrypt(text, OLD_DB_PASSWORD);
    }

    @SuppressWarnings("unused")
    public void removeDBSchemaLevel()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(DB_SCHEMA_LEVEL);
        editor.apply();
    }

    public void saveDBSchemaLevel(int i)
    {
        // The level itself is stored unencrypted with putInt; createKeys here only adds a key pair
        // under the DB_SCHEMA_LEVEL alias.
        createKeys(DB_SCHEMA_LEVEL);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DB_SCHEMA_LEVEL, i);
        editor.apply();
    }

    @SuppressWarnings("WeakerAccess")
    public int loadDBSchemaLevel()
    {
        // Returns 0 when no level has been saved, as on a fresh install.
        return sharedPreferences.getInt(DB_SCHEMA_LEVEL, 0);
    }

    public void saveShowcaseNormal()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes false, the opposite of the default that loadShowcaseNormal uses. The flag reads
        // true on a fresh install, false after this call, and true again after
        // removeShowcaseNormal.
        editor.putBoolean(SHOWCASE_NORMAL, false);
        editor.apply();
    }

    @SuppressWarnings("unused")
    public boolean loadShowcaseNormal()
    {
        return sharedPreferences.getBoolean(SHOWCASE_NORMAL, true);
    }

    @SuppressWarnings("unused")
    void removeShowcaseNormal()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SHOWCASE_NORMAL);
        editor.apply();
    }

    public void saveShowcaseAdmin()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Same true-by-default flag pattern as SHOWCASE_NORMAL, under its own key.
        editor.putBoolean(SHOWCASE_ADMIN, false);
        editor.apply();
    }

    @SuppressWarnings("unused")
    public boolean loadShowcaseAdmin()
    {
        return sharedPreferences.getBoolean(SHOWCASE_ADMIN, true);
    }

    @SuppressWarnings("unused")
    void removeShowcaseAdmin()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SHOWCASE_ADMIN);
        editor.apply();
    }

    @Override
    public void createKeys(String input)
    {
        // Two generation paths: KeyPairGeneratorSpec below M, KeyGenParameterSpec from M. The
        // newer spec must declare purposes, digest and padding up front, or the key can't be used
        // with the OAEP cipher in encrypt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            Calendar start = new GregorianCalendar();
            Calendar end   = new GregorianCalendar();
            // Validity runs from now to the same moment 25 years later; a key made in year Y
            // expires in year Y+25.
            end.add(Calendar.YEAR, 25);

            try
            {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM, KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(input)
                        .setSubject(new X500Principal("CN=" + input))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                kpg.initialize(spec);
                kpg.generateKeyPair();
            }
            catch (Exception e)
            {
                // Failures are only logged, so the calling save carries on. encrypt then returns
                // null unless an earlier key pair under the same alias is still present.
                Log.e(TAG, e.toString());
            }
        }
        else
        {
            try
            {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER_ANDROID_KEYSTORE);

                KeyGenParameterSpec parameterSpec = new KeyGenParameterSpec.Builder(input,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setCertificateSubject(new X500Principal("CN=" + input))
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setCertificateSerialNumber(BigInteger.valueOf(1337))
                        .build();
                // The digest and padding declared on this spec restrict the key, so a cipher with
                // a different padding fails at init.
                kpg.initialize(parameterSpec);

                kpg.generateKeyPair();
            }
            catch (Exception e)
            {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Nullable
    @Override
    public String encrypt(String input, String alias)
    {
        PublicKey publicKey;

        try
        {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            // load(null) opens the AndroidKeyStore provider; it takes no stream or password.
            keyStore.load(null);

            // getCertificate returns null for an unknown alias. The resulting NullPointerException
            // lands in the catch below, and encrypt returns null without logging.
            publicKey  = keyStore.getCertificate(alias).getPublicKey();
        }
        catch (Exception e)
        {
            return null;
        }

        Cipher cipher;

        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                cipher = Cipher.getInstance(ALGORITHM_FOR_22);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            }
            else
            {
                // OAEP uses SHA-256 for the main digest and SHA-1 for MGF1, both set explicitly
                // here rather than left to the provider's defaults.
                OAEPParameterSpec sp = new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT);
                cipher = Cipher.getInstance(ALGORITHM_FOR_23);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey, sp);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
            return null;
        }

        String encrypted;

        try
        {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(arrayOutputStream, cipher);
            // The text is encoded as UTF-8 to match the UTF-8 decoding in decrypt. RSA encrypts a
            // single block, so the input must fit within the key size minus the padding overhead;
            // longer input makes the cipher fail and encrypt returns null.
            cipherOutputStream.write(input.getBytes("UTF-8"));
            // close() runs the cipher's final step, which produces the ciphertext; reading the
            // buffer before close would give no bytes.
            cipherOutputStream.close();

            byte[] values = arrayOutputStream.toByteArray();
            // Base64.DEFAULT inserts line breaks; decrypt decodes with the same flag, which
            // accepts them.
            encrypted = Base64.encodeToString(values, Base64.DEFAULT);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
            return null;
        }

        return encrypted;
    }

    @Nullable
    @Override
    public String decrypt(String encrypted, String alias)
    {
        PrivateKey privateKey;

        try
        {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            keyStore.load(null);

            // Look up the key
            privateKey = (PrivateKey) keyStore.getKey(alias, null);
        }
        catch (Exception e)
        {
            // Reached when the keystore can't be opened or the entry isn't a private key. A
            // missing alias instead gives a null key, which fails at cipher.init below.
            Log.e(TAG, e.toString());
            return null;
        }

        Cipher cipher;

        try
        {
            // The transformation is chosen by the same API test as in encrypt, so the padding
            // matches the one that produced the ciphertext.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                cipher = Cipher.getInstance(ALGORITHM_FOR_22);
            }
            else
            {
                cipher = Cipher.getInstance(ALGORITHM_FOR_23);
            }

            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            // Invalid Base64 throws here, inside the try, and decrypt returns null.
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(encrypted, Base64.DEFAULT)), cipher);
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            int nextByte;
            // Reading until -1 drains the stream; reaching the end of the input runs the cipher's
            // final step, which releases the decrypted bytes.
            while ((nextByte = cipherInputStream.read()) != -1)
            {
                arrayOutputStream.write(nextByte);
            }

            arrayOutputStream.close();

            return arrayOutputStream.toString("UTF-8");
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
