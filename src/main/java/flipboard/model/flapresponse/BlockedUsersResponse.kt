/*
 * A class with no members; its instances carry no data.
 */
package flipboard.model.flapresponse

class BlockedUsersResponse
