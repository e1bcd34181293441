/*
 * Describes a lone-worker person as a Realm-stored record keyed by user id, with name, username,
 * customer, user-group, role, email, tag, presence and status fields. Instances come from a JSON
 * object, from a copy of another instance or from Realm itself. getName merges trimmed first name
 * and surname into one display string. The static getUserName looks a person up by id in the
 * database and returns that display name, or a caller-given default when no row is found or Realm
 * fails.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

public class RealmLoneWorkerPerson extends RealmObject
{
    /**
     * Primary key; the JSON constructor fills it from "userId" or, failing that, "id".
     */
    @PrimaryKey
    private String userId;
    private String username;
    private String firstName;
    private String surname;
    private String customerId;
    private String userGroupId;
    private String roleId;
    private String email;
    /**
     * Neither tagId, presenceId nor statusId is read by the JSON constructor; they are only set
     * through the copy constructor or their setters.
     */
    private String tagId;
    private String presenceId;
    private String statusId;

    public RealmLoneWorkerPerson()
    {
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
    }

    public RealmLoneWorkerPerson( JSONObject json ) throws JSONException
    {
        // Same proxy step as in the other Realm classes: a generated proxy subclass gets its
        // object context before the setters below touch any field.
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
        // The "id" key is only consulted when the "userId" lookup gives null, so a JSON object
        // carrying both uses "userId".
        setUserId( JsonUtil.optString( json, "userId" ) );
        if ( getUserId() == null ) {
            setUserId( JsonUtil.optString( json, "id" ) );
        }

        setUsername( JsonUtil.optString( json, "username" ) );
        // The key here is lowercase "firstname", unlike the camel-case keys around it, so the JSON
        // must use that exact spelling.
        setFirstName( JsonUtil.optString( json, "firstname" ) );
        setSurname( JsonUtil.optString( json, "surname" ) );
        setCustomerId( JsonUtil.optString( json, "customerId" ) );
        setUserGroupId( JsonUtil.optString( json, "userGroupId" ) );
        setRoleId( JsonUtil.optString( json, "roleId" ) );
        setEmail( JsonUtil.optString( json, "email" ) );
    }

    public RealmLoneWorkerPerson( RealmLoneWorkerPerson loneWorkerPerson )
    {
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
        // Copies all eleven fields through the getters, so a managed source yields a standalone
        // instance holding the same values.
        setUserId( loneWorkerPerson.getUserId() );
        setUsername( loneWorkerPerson.getUsername() );
        setFirstName( loneWorkerPerson.getFirstName() );
        setSurname( loneWorkerPerson.getSurname() );
        setCustomerId( loneWorkerPerson.getCustomerId() );
        setUserGroupId( loneWorkerPerson.getUserGroupId() );
        setRoleId( loneWorkerPerson.getRoleId() );
        setEmail( loneWorkerPerson.getEmail() );
        setTagId( loneWorkerPerson.getTagId() );
        setPresenceId( loneWorkerPerson.getPresenceId() );
        setStatusId( loneWorkerPerson.getStatusId() );
    }

    public String getName()
    {
        // Passes a null default, so a person with no usable name gives null.
        return getName( null );
    }

    /**
     * Blank or whitespace-only names count as missing; the result is "first surname", then
     * whichever single name is present, then defaultName.
     */
    public String getName( String defaultName )
    {
        // Trimmed names
        String firstNameTrim = ( getFirstName() != null ? getFirstName().trim() : null );
        String surnameTrim = ( getSurname() != null ? getSurname().trim() : null );

        // Set to null when empty.
        firstNameTrim = ( firstNameTrim != null ? ( firstNameTrim.isEmpty() ? null : firstNameTrim ) : null );
        surnameTrim = ( surnameTrim != null ? ( surnameTrim.isEmpty() ? null : surnameTrim ) : null );

        // Does the user have both names?
        if ( firstNameTrim != null && surnameTrim != null ) {
            return firstNameTrim + " " + surnameTrim;
        }

        // Just first name?
        if ( firstNameTrim != null ) {
            return firstNameTrim;
        }

        // Just surname
        if ( surnameTrim != null ) {
            return surnameTrim;
        }

        // No name to show
        return defaultName;
    }

    public static String getUserName( String userId, String defaultStr )
    {
        // The Realm is opened per call and closed by try-with-resources on every path, including
        // the early return.
        try ( Realm realm = Realm.getInstance( SolaceDB.getConfig() ) ) {
            // Matches the stored "userId" field exactly; findFirst gives null when no person has
            // that id.
            RealmLoneWorkerPerson loneWorker = realm.where( RealmLoneWorkerPerson.class )
                    .equalTo( "userId", userId )
                    .findFirst();

            if ( loneWorker == null ) {
                return defaultStr;
            }

            // The name is built while the Realm is still open, because the managed object cannot
            // be read after the block closes it.
            return loneWorker.getName( defaultStr );
        } catch ( RealmException | RealmFileException e ) {
            // Realm open or query failures are only logged; execution then falls through to the
            // default below.
            e.printStackTrace();
        }

        // Reached only after a caught Realm exception, so callers get defaultStr whether the
        // person is missing or the database failed.
        return defaultStr;
    }

    public String getUserId()
    {
        return realmGet$userId();
    }

    public void setUserId( String userId )
    {
        realmSet$userId( userId );
    }

    public String getUsername()
    {
        return realmGet$username();
    }

    public void setUsername( String username )
    {
        realmSet$username( username );
    }

    public String getFirstName()
    {
        return realmGet$firstName();
    }

    public void setFirstName( String firstName )
    {
        realmSet$firstName( firstName );
    }

    public String getSurname()
    {
        return realmGet$surname();
    }

    public void setSurname( String surname )
    {
        realmSet$surname( surname );
    }

    public String getCustomerId()
    {
        return realmGet$customerId();
    }

    public void setCustomerId( String customerId )
    {
        realmSet$customerId( customerId );
    }

    public String getUserGroupId()
    {
        return realmGet$userGroupId();
    }

    public void setUserGroupId( String userGroupId )
    {
        realmSet$userGroupId( userGroupId );
    }

    public String getRoleId()
    {
        return realmGet$roleId();
    }

    public void setRoleId( String roleId )
    {
        realmSet$roleId( roleId );
    }

    public String getEmail()
    {
        return realmGet$email();
    }

    public void setEmail( String email )
    {
        realmSet$email( email );
    }

    public String getTagId()
    {
        return realmGet$tagId();
    }

    public void setTagId( String tagId )
    {
        realmSet$tagId( tagId );
    }

    public String getPresenceId()
    {
        return realmGet$presenceId();
    }

    public void setPresenceId( String presenceId )
    {
        realmSet$presenceId( presenceId );
    }

    public String getStatusId()
    {
        return realmGet$statusId();
    }

    public void setStatusId( String statusId )
    {
        realmSet$statusId( statusId );
    }

    // Realm proxy accessors

    public String realmGet$customerId()
    {
        // Raw field accessors behind the public getters and setters; a Realm proxy subclass can
        // override them to bind each field to its column.
        return customerId;
    }

    public String realmGet$email()
    {
        return email;
    }

    public String realmGet$firstName()
    {
        return firstName;
    }

    public String realmGet$presenceId()
    {
        return presenceId;
    }

    public String realmGet$roleId()
    {
        return roleId;
    }

    public String realmGet$statusId()
    {
        return statusId;
    }

    public String realmGet$surname()
    {
        return surname;
    }

    public String realmGet$tagId()
    {
        return tagId;
    }

    public String realmGet$userGroupId()
    {
        return userGroupId;
    }

    public String realmGet$userId()
    {
        return userId;
    }

    public String realmGet$username()
    {
        return username;
    }

    public void realmSet$customerId( String customerId )
    {
        this.customerId = customerId;
    }

    public void realmSet$email( String email )
    {
        this.email = email;
    }

    public void realmSet$firstName( String firstName )
    {
        this.firstName = firstName;
    }

    public void realmSet$presenceId( String presenceId )
    {
        this.presenceId = presenceId;
    }

    public void realmSet$roleId( String roleId )
    {
        this.roleId = roleId;
    }

    public void realmSet$statusId( String statusId )
    {
        this.statusId = statusId;
    }

    public void realmSet$surname( String surname )
    {
        this.surname = surname;
    }

    public void realmSet$tagId( String tagId )
    {
        this.tagId = tagId;
    }

    public void realmSet$userGroupId( String userGroupId )
    {
        this.userGroupId = userGroupId;
    }

    public void realmSet$userId( String userId )
    {
        this.userId = userId;
    }

    public void realmSet$username( String username )
    {
        this.username = username;
    }
}
