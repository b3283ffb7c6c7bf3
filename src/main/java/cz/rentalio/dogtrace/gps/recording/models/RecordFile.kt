package cz.rentalio.dogtrace.gps.recording.models

/**
 * A file of a record; IOUtils.saveAsJson writes it under [name]. The base field is transient, so
 * Gson neither writes it nor clashes with the subclasses' own `name` fields.
 */
abstract class RecordFile(@Transient open var name: String)
