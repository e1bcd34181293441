/*
 * Five naming policies, from no policy through lower case with underscores.
 */
package naming;

public enum NamingPolicy
{
    NO_POLICY,
    IDENTITY,
    CAMEL_CASE,
    PASCAL_CASE,
    LOWER_CASE_WITH_UNDERSCORES
}
