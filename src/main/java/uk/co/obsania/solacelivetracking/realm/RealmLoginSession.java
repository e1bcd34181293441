/*
 * Holds the signed-in user's session as a Realm-stored record: the user, customer, role and
 * user-group ids, a reset-password flag, two secret character indices and the terms-and-conditions
 * flag. Constructors build a session from a bare UUID, a LoginSession, a Person or a RealmPerson.
 * The public getters and setters all pass through the realmGet$/realmSet$ accessors at the bottom
 * of the class. The static getUserIdAsUUID opens the database, takes the first stored session and
 * parses its user id into a UUID.
 */
package uk.co.obsania.solacelivetracking.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.LoginSession;
import uk.co.obsania.solacelivetracking.model.Person;
import uk.co.obsania.solacelivetracking.util.GUIDHelper;

public class RealmLoginSession extends RealmObject
{
    /**
     * Primary key, so Realm keeps user ids unique across stored sessions; getUserIdAsUUID later
     * expects it to be 32 or 36 characters long.
     */
    @PrimaryKey
    private String userId;
    private String customerId;
    private String roleId;
    private String userGroupId;
    private boolean isResetPassword;
    /**
     * The two secret character indices start at 0 from every copying constructor and change only
     * through their setters.
     */
    private int secretCharIndex1;
    private int secretCharIndex2;
    private boolean termsAndConditionsAccepted;

    public RealmLoginSession()
    {
        // A Realm-generated RealmObjectProxy subclass needs its object context injected before any
        // field is touched; on a plain unmanaged instance this test is false and the step is
        // skipped.
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
    }

    public RealmLoginSession( UUID userId )
    {
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
        // A null UUID leaves userId null; the other fields keep their Java defaults (null, false,
        // 0).
        if ( userId != null ) {
            setUserId( userId.toString() );
        }
    }

    public RealmLoginSession( LoginSession loginSession )
    {
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
        setUserId( loginSession.getUserId() );
        setCustomerId( loginSession.getCustomerId() );
        setRoleId( loginSession.getRoleId() );
        setUserGroupId( loginSession.getUserGroupId() );
        // Only the ids and the terms flag are copied from the source; the reset flag and both
        // secret indices are always reset, so a fresh session never inherits them.
        setResetPassword( false );
        setSecretCharIndex1( 0 );
        setSecretCharIndex2( 0 );
        setTermsAndConditionsAccepted( loginSession.isTermsAndConditionsAccepted() );
    }

    public RealmLoginSession( Person person )
    {
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
        setUserId( person.getUserId() );
        setCustomerId( person.getCustomerId() );
        setRoleId( person.getRoleId() );
        setUserGroupId( person.getUserGroupId() );
        setResetPassword( false );
        setSecretCharIndex1( 0 );
        setSecretCharIndex2( 0 );
        setTermsAndConditionsAccepted( person.isTermsAndConditionsAccepted() );
    }

    public RealmLoginSession( RealmPerson realmPerson )
    {
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
        setUserId( realmPerson.getUserId() );
        setCustomerId( realmPerson.getCustomerId() );
        setRoleId( realmPerson.getRoleId() );
        setUserGroupId( realmPerson.getUserGroupId() );
        setResetPassword( false );
        setSecretCharIndex1( 0 );
        setSecretCharIndex2( 0 );
        setTermsAndConditionsAccepted( realmPerson.isTermsAndConditionsAccepted() );
    }

    public String getUserId()
    {
        // Accessors go through realmGet$/realmSet$ so a managed proxy can override those and read
        // or write the stored row instead of the local field.
        return realmGet$userId();
    }

    public void setUserId( String userId )
    {
        realmSet$userId( userId );
    }

    public String getCustomerId()
    {
        return realmGet$customerId();
    }

    public void setCustomerId( String customerId )
    {
        realmSet$customerId( customerId );
    }

    public String getRoleId()
    {
        return realmGet$roleId();
    }

    public void setRoleId( String roleId )
    {
        realmSet$roleId( roleId );
    }

    public String getUserGroupId()
    {
        return realmGet$userGroupId();
    }

    public void setUserGroupId( String userGroupId )
    {
        realmSet$userGroupId( userGroupId );
    }

    public boolean isResetPassword()
    {
        return realmGet$isResetPassword();
    }

    public void setResetPassword( boolean resetPassword )
    {
        realmSet$isResetPassword( resetPassword );
    }

    public int getSecretCharIndex1()
    {
        return realmGet$secretCharIndex1();
    }

    public void setSecretCharIndex1( int secretCharIndex )
    {
        realmSet$secretCharIndex1( secretCharIndex );
    }

    public int getSecretCharIndex2()
    {
        return realmGet$secretCharIndex2();
    }

    public void setSecretCharIndex2( int secretCharIndex )
    {
        realmSet$secretCharIndex2( secretCharIndex );
    }

    public boolean isTermsAndConditionsAccepted()
    {
        return realmGet$termsAndConditionsAccepted();
    }

    public void setTermsAndConditionsAccepted( boolean termsAndConditionsAccepted )
    {
        realmSet$termsAndConditionsAccepted( termsAndConditionsAccepted );
    }

    public static UUID getUserIdAsUUID()
    {
        // Try-with-resources closes the Realm on every exit path; the UUID is built inside the
        // block because the managed session object cannot be read once its Realm is closed.
        try ( Realm realm = Realm.getInstance( SolaceDB.getConfig() ) ) {
            // No filter is applied, so whichever session row Realm returns first is used; with no
            // stored session the method returns null.
            RealmLoginSession loginSession = realm.where( RealmLoginSession.class ).findFirst();
            if ( loginSession == null ) {
                return null;
            }

            String id = loginSession.getUserId();
            // The length picks the parser: a 32-character id goes to GUIDHelper.toUUID, while a
            // 36-character id in the hyphenated 8-4-4-4-12 form goes to UUID.fromString.
            if ( id.length() == 32 ) {
                return GUIDHelper.toUUID( id );
            } else if ( id.length() == 36 ) {
                return UUID.fromString( id );
            } else {
                // Any other length, e.g. a 35-character id, fails loudly rather than returning
                // null, so callers can tell a missing session apart from a malformed one.
                throw new RuntimeException( "LoginSessionID is invalid" );
            }
        }
    }

    // Realm proxy accessors

    public String realmGet$customerId()
    {
        // These raw field accessors are what the public getters and setters call; a Realm proxy
        // subclass can replace them to bind each field to the database column.
        return customerId;
    }

    public boolean realmGet$isResetPassword()
    {
        return isResetPassword;
    }

    public String realmGet$roleId()
    {
        return roleId;
    }

    public int realmGet$secretCharIndex1()
    {
        return secretCharIndex1;
    }

    public int realmGet$secretCharIndex2()
    {
        return secretCharIndex2;
    }

    public boolean realmGet$termsAndConditionsAccepted()
    {
        return termsAndConditionsAccepted;
    }

    public String realmGet$userGroupId()
    {
        return userGroupId;
    }

    public String realmGet$userId()
    {
        return userId;
    }

    public void realmSet$customerId( String customerId )
    {
        this.customerId = customerId;
    }

    public void realmSet$isResetPassword( boolean isResetPassword )
    {
        this.isResetPassword = isResetPassword;
    }

    public void realmSet$roleId( String roleId )
    {
        this.roleId = roleId;
    }

    public void realmSet$secretCharIndex1( int secretCharIndex1 )
    {
        this.secretCharIndex1 = secretCharIndex1;
    }

    public void realmSet$secretCharIndex2( int secretCharIndex2 )
    {
        this.secretCharIndex2 = secretCharIndex2;
    }

    public void realmSet$termsAndConditionsAccepted( boolean termsAndConditionsAccepted )
    {
        this.termsAndConditionsAccepted = termsAndConditionsAccepted;
    }

    public void realmSet$userGroupId( String userGroupId )
    {
        this.userGroupId = userGroupId;
    }

    public void realmSet$userId( String userId )
    {
        this.userId = userId;
    }
}
