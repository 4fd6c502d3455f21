// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary.model

/** What the user chose in a message. */
class ConsentAction(val actionType: ActionType)

enum class ActionType { ACCEPT_ALL, REJECT_ALL }

/** The privacy manager's tab to open first. */
enum class PMTab { PURPOSES }
