/*
 * Keeps the employee id and employee lists in the local data source and sends badge data through
 * the remote one. Both sources default to their Impl classes but can be passed in. A null id
 * throws EmployeeIdInvalidException with code -1 instead of reaching a data source.
 */
package lambda

internal class EmployeeRepositoryImpl(
    private val remoteDataSource: EmployeeRemoteDataSource = EmployeeRemoteDataSourceImpl(),
    private val localDataSource: EmployeeLocalDataSource = EmployeeLocalDataSourceImpl()
) : EmployeeRepository {

    override fun setEmployeeId(employeeId: Long) {
        localDataSource.setEmployeeId(employeeId)
    }

    override fun getEmployeeId(): Long {
        return localDataSource.getEmployeeId()
    }

    override suspend fun fetchEmployeeList(employeeId: Long?): List<Employee> {
        return employeeId?.let {
            localDataSource.fetchEmployeeList(employeeId = it)
        } ?: throw BaseDomainException.EmployeeIdInvalidException(-1, "employee_id is not valid", null)
    }

    override suspend fun updateEmployeeList(employeeId: Long?, employees: List<Employee>?) {
        employeeId?.let {
            localDataSource.updateEmployeeList(
                employeeId = it,
                employees = employees
            )
        } ?: throw BaseDomainException.EmployeeIdInvalidException(-1, "employee_id is not valid", null)
    }

    /**
     * Both values go through InputValidator first, and any rejection throws the same employee-id
     * exception. The fallbacks below only turn the nullable values into non-null arguments for the
     * remote call.
     */
    override suspend fun sendRemoteData(employeeId: Long?, badgeId: String?) {
        if (!InputValidator.isValidId(employeeId) || !InputValidator.isValidString(badgeId)) {
            throw BaseDomainException.EmployeeIdInvalidException(-1, "employee_id is not valid", null)
        }
        remoteDataSource.sendRemoteData(employeeId = employeeId ?: 0L, badgeId = badgeId ?: "")
    }
}
