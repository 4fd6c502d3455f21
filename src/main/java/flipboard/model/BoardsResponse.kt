/*
 * A class with no members; an instance holds no data.
 */
package flipboard.model

class BoardsResponse
