package flipboard.model

class FlapObjectResult<T>
