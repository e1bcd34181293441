/*
 * Token provider whose getToken returns null; subclasses override it to supply a real value.
 */
package app.auth.jwt;

class NullTokenProvider implements TokenProvider {
    @Override
    public String getToken() {
        return null;
    }
}
