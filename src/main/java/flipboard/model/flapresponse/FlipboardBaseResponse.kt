package flipboard.model.flapresponse

class FlipboardBaseResponse
